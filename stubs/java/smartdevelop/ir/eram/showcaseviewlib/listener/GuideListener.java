// Stand-in for the ShowCaseView library's listener.GuideListener.
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

public interface GuideListener {

    void onDismiss(View view);
}
