/*
 * Stand-in for the android-target-tooltip library's Tooltip (not served): a small working popup.
 * make(...).show() shows the builder's text in a popup below the anchor after the show delay,
 * styled by the builder's style (applied as the text view's default style: background, text
 * colour, padding), floating gently when asked; it closes after the close policy's timeout, or on
 * a touch inside or outside as the policy says, once the activate delay has passed. No arrow or
 * overlay is drawn.
 */
package it.sephiroth.android.library.tooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    public static TooltipView make(Context context, Builder builder) {
        return new Popup(context, builder);
    }

    public interface TooltipView {
        void show();
    }

    public enum Gravity {
        BOTTOM
    }

    public static class ClosePolicy {
        boolean insideClose;
        boolean insideConsume;
        boolean outsideClose;
        boolean outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    public static class AnimationBuilder {
        public static final AnimationBuilder SLOW = new AnimationBuilder(1000);

        final long duration;

        AnimationBuilder(long duration) {
            this.duration = duration;
        }
    }

    public static class Builder {
        final int id;
        View anchor;
        ClosePolicy closePolicy = new ClosePolicy();
        long closeTimeout;
        long activateDelay;
        long showDelay;
        CharSequence text;
        int maxWidth;
        AnimationBuilder floatingAnimation;
        int styleId;

        /**
         * The id is stored but nothing in this stub reads it, whereas the library uses it to tell
         * tooltips apart.
         */
        public Builder(int id) {
            this.id = id;
        }

        /**
         * The gravity argument is ignored, so the popup always drops below the anchor, while the
         * library places it on the side the gravity names.
         */
        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long timeout) {
            closePolicy = policy;
            closeTimeout = timeout;
            return this;
        }

        public Builder activateDelay(long ms) {
            activateDelay = ms;
            return this;
        }

        public Builder showDelay(long ms) {
            showDelay = ms;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int px) {
            maxWidth = px;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            floatingAnimation = animation;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    static class Popup implements TooltipView, Runnable, View.OnTouchListener, PopupWindow.OnDismissListener {
        final Builder builder;
        final TextView textView;
        final PopupWindow window;
        ObjectAnimator floating;
        long shownAt;

        Popup(Context context, Builder builder) {
            this.builder = builder;
            textView = new TextView(context, null, 0, builder.styleId);
            textView.setText(builder.text);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            window = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setOutsideTouchable(true);
            window.setTouchInterceptor(this);
            window.setOnDismissListener(this);
        }

        @Override
        public void show() {
            if (builder.anchor != null) {
                builder.anchor.postDelayed(this, builder.showDelay);
            }
        }

        /** Shows the popup below the anchor, if the anchor is still on screen. */
        @Override
        public void run() {
            if (builder.anchor.getWindowToken() == null) {
                return;
            }
            window.showAsDropDown(builder.anchor);
            shownAt = SystemClock.uptimeMillis();
            if (builder.floatingAnimation != null) {
                float radius = 4 * textView.getResources().getDisplayMetrics().density;
                // The float is a fixed 4dp vertical swing that takes the animation builder's
                // duration each way. The library's animation builder also sets the radius and the
                // direction.
                floating = ObjectAnimator.ofFloat(textView, View.TRANSLATION_Y, -radius, radius);
                floating.setDuration(builder.floatingAnimation.duration);
                floating.setRepeatMode(ValueAnimator.REVERSE);
                floating.setRepeatCount(ValueAnimator.INFINITE);
                floating.start();
            }
            if (builder.closeTimeout > 0) {
                textView.postDelayed(window::dismiss, builder.closeTimeout);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (SystemClock.uptimeMillis() - shownAt < builder.activateDelay) {
                return false;
            }
            boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE;
            if (outside ? builder.closePolicy.outsideClose : builder.closePolicy.insideClose) {
                window.dismiss();
            }
            return outside ? builder.closePolicy.outsideConsume : builder.closePolicy.insideConsume;
        }

        @Override
        public void onDismiss() {
            if (floating != null) {
                floating.cancel();
            }
        }
    }
}
