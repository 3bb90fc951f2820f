// Stand-in for the ShowCaseView library's GuideView: dims the activity's window except the
// target view, shows the title and text under (or above) it, and goes away on the touch its
// DismissType names, telling the listener.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {

    private final Paint dimPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF targetRect = new RectF();
    private final TextView messageView;
    private final View target;
    private final DismissType dismissType;
    private final GuideListener guideListener;

    private GuideView(Builder builder) {
        super(builder.context);
        target = builder.targetView;
        dismissType = builder.dismissType == null ? DismissType.targetView : builder.dismissType;
        guideListener = builder.guideListener;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        dimPaint.setColor(0x99000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        messageView = new TextView(builder.context);
        messageView.setBackgroundColor(Color.WHITE);
        messageView.setTextColor(Color.BLACK);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        messageView.setPadding(pad, pad, pad, pad);
        messageView.setTextSize(builder.contentTextSize);
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (builder.title != null) {
            text.append(builder.title, new AbsoluteSizeSpan(builder.titleTextSize, true), 0);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
        }
        if (builder.contentText != null) {
            text.append(text.length() > 0 ? "\n" : "").append(builder.contentText);
        }
        messageView.setText(text);
        addView(messageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (guideListener != null) {
                guideListener.onDismiss(target);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target != null) {
            int[] at = new int[2];
            int[] self = new int[2];
            target.getLocationInWindow(at);
            getLocationInWindow(self);
            targetRect.set(at[0] - self[0], at[1] - self[1],
                    at[0] - self[0] + target.getWidth(), at[1] - self[1] + target.getHeight());
        }
        boolean below = targetRect.bottom + messageView.getHeight() <= getHeight();
        messageView.setY(below ? targetRect.bottom : Math.max(0, targetRect.top - messageView.getHeight()));
        messageView.setX(Math.max(0, Math.min(targetRect.left, getWidth() - messageView.getWidth())));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(targetRect, clearPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean onMessage = event.getX() >= messageView.getX() && event.getX() <= messageView.getX() + messageView.getWidth()
                    && event.getY() >= messageView.getY() && event.getY() <= messageView.getY() + messageView.getHeight();
            // Here a touch on the target only dismisses, while the library's GuideView also calls
            // performClick on the target.
            if (dismissType == DismissType.anywhere
                    || (dismissType == DismissType.outside && !onMessage)
                    || (dismissType == DismissType.targetView && targetRect.contains(event.getX(), event.getY()))) {
                dismiss();
            }
        }
        return true;
    }

    public static class Builder {
        private final Context context;
        private View targetView;
        private String title;
        private String contentText;
        private DismissType dismissType;
        private GuideListener guideListener;
        private int titleTextSize = 16;
        private int contentTextSize = 14;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetView(View view) {
            targetView = view;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            titleTextSize = size;
            return this;
        }

        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
