/*
 * Shows one leaderboard entry as a row. The constructor inflates view_leaderboard_row into this
 * layout and keeps its four text views, and setDataForView copies name, phone, rank and chances
 * from a Leaderboard into them.
 */
package com.norreza.ui.components;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.norreza.R;
import com.norreza.data.entities.Leaderboard;

public class LeaderboardRowView extends LinearLayout {

    SKTextView nameView;
    SKTextView phoneView;
    SKTextView rankView;
    SKTextView chancesView;
    Context context;

    public LeaderboardRowView(Context context) {
        super(context);
        this.context = context;
        findViews();
    }

    private void findViews() {
        // inflate attaches the layout under this view, so the lookups that follow search its
        // children.
        View v = inflate(context, R.layout.view_leaderboard_row, this);
        nameView = v.findViewById(R.id.leaderboard_name_textview);
        phoneView = v.findViewById(R.id.leaderboard_phone_textview);
        rankView = v.findViewById(R.id.leaderboard_rank_textview);
        chancesView = v.findViewById(R.id.leaderboard_chances_textview);

    }

    public void setDataForView(Leaderboard leaderboard) {
        nameView.setText(leaderboard.getName());
        phoneView.setText(leaderboard.getPhone());
        // The rank is prefixed with a hash sign; for example, rank 7 shows as "#7".
        rankView.setText(String.format("%s%s", "#", leaderboard.getRank()));
        chancesView.setText(leaderboard.getChances());
    }
}
