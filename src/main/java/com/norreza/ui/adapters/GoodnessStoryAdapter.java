/*
 * Binds goodness stories into card rows and sends card and author taps to an OnStoryClickListener.
 * Every bind first clears the row: it cancels pending image loads, resets both images to their
 * defaults, and hides all text views and the media icon. Only IMAGE stories with a non-empty URL
 * then get their text, author, thumbnail and media icon filled in. Other stories keep the cleared
 * card but still respond to taps. Each tap calls the listener directly, so a null listener throws
 * NullPointerException.
 */
package com.norreza.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.norreza.R;
import com.norreza.data.entities.Author;
import com.norreza.data.entities.GoodnessStory;
import com.norreza.data.types.MediaType;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.StringUtility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GoodnessStoryAdapter extends RecyclerView.Adapter {
    private List<GoodnessStory> stories;
    private final Context context;
    private OnStoryClickListener listener;

    public GoodnessStoryAdapter(Context context, List<GoodnessStory> goodnesses, OnStoryClickListener listener) {
        this.context = context;
        this.stories = goodnesses;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StoryViewHolder holder = createHolder(parent, viewType);
        return holder;
    }

    public StoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.goodness_story_row, parent, false);
        StoryViewHolder holder = new StoryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StoryViewHolder storyViewHolder = (StoryViewHolder) holder;
        bindStory(storyViewHolder, position);
    }

    public void bindStory(StoryViewHolder holder, int position) {
        final GoodnessStory story = stories.get(position);
        final String url = story.getUrl();
        holder.title.setCustomFont("OpenSans-Semibold.ttf");
        holder.authorName.setCustomFont("OpenSans-Semibold.ttf");
        holder.description.setCustomFont("roboto.thin.ttf");
        holder.likeCount.setCustomFont("amaranth-regular.ttf");

        // Set before the media-type check, so every story opens on tap whatever its type; the
        // lambda captures this story and replaces the previous row's listener.
        holder.card.setOnClickListener((view) -> openStory(story, view));

        // Text, author, thumbnail and media icon are bound only for IMAGE stories with a non-empty
        // URL. Otherwise they stay cleared.
        clearDetails(holder);
        if (MediaType.IMAGE == MediaType.fromValue(story.getMediaType())) {
            if (!StringUtility.isNullOrEmptyString(url)) {
                bindDetails(holder, story);
                Picasso.with(context)
                        .load(url)
                        .placeholder(R.drawable.deal_placeholder1)
                        .into(holder.thumbnail);
                // Multiple cards take precedence over video, so a story with both shows only the
                // multiple-story icon.
                if (story.containsMultipleCards()) {
                    holder.mediaTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.multiple_story_icon));
                    holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                } else if (story.containVideo()) {
                    holder.mediaTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.video_story_icon));
                    holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.mediaTypeIcon.setVisibility(View.GONE);
                }
            }
        }

        // The author area is clickable for every story, even when the author details were not
        // bound and the name is hidden.
        holder.authorLayout.setOnClickListener((view) -> openAuthor(story, view));
    }

    private void openStory(GoodnessStory story, View view) {
        listener.onStoryClick(story);
    }

    private void openAuthor(GoodnessStory story, View view) {
        listener.onAuthorClick(story);
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    private void bindDetails(StoryViewHolder holder, GoodnessStory story) {
        bindText(holder, story);
        bindAuthor(holder, story);
    }

    /**
     * Cancelling both Picasso requests first means a load started for the story this recycled
     * holder showed before cannot land after the reset. GONE collapses the hidden views instead of
     * leaving gaps in the card.
     */
    private void clearDetails(StoryViewHolder holder) {
        Picasso.with(context).cancelRequest(holder.thumbnail);
        Picasso.with(context).cancelRequest(holder.authorImage);
        holder.thumbnail.setImageResource(R.drawable.deal_placeholder1);
        holder.authorImage.setImageResource(R.drawable.icon_image_default);
        holder.title.setVisibility(View.GONE);
        holder.description.setVisibility(View.GONE);
        holder.date.setVisibility(View.GONE);
        holder.likeCount.setVisibility(View.GONE);
        holder.authorName.setVisibility(View.GONE);
        holder.mediaTypeIcon.setVisibility(View.GONE);
    }

    /**
     * Expects a non-null author; a null one throws NullPointerException. Without an image URL the
     * default drawable is still loaded through Picasso rather than set directly, so the view goes
     * through the same request handling either way.
     */
    private void bindAuthor(StoryViewHolder holder, GoodnessStory story) {
        Author authorInfo = story.getAuthorInfo();

        if (!StringUtility.isNullOrEmptyString(authorInfo.getAuthorImgUrl())) {
            Picasso.with(context)
                    .load(authorInfo.getAuthorImgUrl())
                    .placeholder(R.drawable.icon_image_default)
                    .into(holder.authorImage);
        } else {
            Picasso.with(context)
                    .load(R.drawable.icon_image_default)
                    .placeholder(R.drawable.icon_image_default)
                    .into(holder.authorImage);
        }

        if (!StringUtility.isNullOrEmptyString(authorInfo.getAuthorName())) {
            holder.authorName.setText(authorInfo.getAuthorName().trim());
            holder.authorName.setVisibility(View.VISIBLE);
        } else {
            holder.authorName.setVisibility(View.GONE);
        }

    }

    /**
     * Each field is trimmed and shown only when it is non-empty; otherwise it is hidden with GONE.
     */
    private void bindText(StoryViewHolder holder, GoodnessStory story) {
        if (!StringUtility.isNullOrEmptyString(story.getTitle())) {
            holder.title.setText(story.getTitle().trim());
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        if (!StringUtility.isNullOrEmptyString(story.getDescription())) {
            holder.description.setText(story.getDescription().trim());
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        if (!StringUtility.isNullOrEmptyString(story.getUpdatedAt())) {
            holder.date.setText(story.getStoryDate().trim());
            holder.date.setVisibility(View.VISIBLE);
        } else {
            holder.date.setVisibility(View.GONE);
        }

        // An empty count or "0" hides the label. Otherwise the count is parsed as an int to choose
        // the plural form and is also printed as given, so "3" shows as 3 followed by the plural
        // text for three. A non-numeric count throws NumberFormatException.
        if (!StringUtility.isNullOrEmptyString(story.getLikeCount())
                && !"0".equalsIgnoreCase(story.getLikeCount())) {
            String likeString = context.getResources().getQuantityString(R.plurals.plural_likes_string, Integer.parseInt(story.getLikeCount()));
            holder.likeCount.setText(String.format("%s %s", story.getLikeCount(), likeString));
            holder.likeCount.setVisibility(View.VISIBLE);
        } else {
            holder.likeCount.setVisibility(View.GONE);
        }
    }

    /**
     * Callback for the two tap targets on a story card; both methods receive the bound story.
     */
    public interface OnStoryClickListener {
        void onAuthorClick(GoodnessStory goodnessStory);

        void onStoryClick(GoodnessStory goodnessStory);
    }

    /**
     * Looks up each row view once; on every bind clearDetails resets these fields and bindDetails
     * fills them.
     */
    class StoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        LinearLayout authorLayout;
        SKTextView title;
        SKTextView description;
        SKTextView date;
        SKTextView authorName;
        CircleImageView authorImage;
        CardView card;
        SKTextView likeCount;
        ImageView mediaTypeIcon;

        StoryViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.story_image);
            authorLayout = (LinearLayout) view.findViewById(R.id.author_details);
            title = (SKTextView) view.findViewById(R.id.story_title);
            description = (SKTextView) view.findViewById(R.id.story_desc);
            date = (SKTextView) view.findViewById(R.id.story_time);
            authorName = (SKTextView) view.findViewById(R.id.author_name);
            authorImage = (CircleImageView) view.findViewById(R.id.author_image);
            card = (CardView) view.findViewById(R.id.goodness_story_card);
            likeCount = (SKTextView) view.findViewById(R.id.like_count);
            mediaTypeIcon = (ImageView) view.findViewById(R.id.media_type_layout);
        }
    }
}
