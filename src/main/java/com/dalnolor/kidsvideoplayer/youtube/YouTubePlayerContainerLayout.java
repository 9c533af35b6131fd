/*
 * Lets a listener watch every touch that passes through the layout on its way to its children.
 * onInterceptTouchEvent hands each event to the listener along with the first child, then returns
 * the default result. The listener's return value is therefore ignored and the children still
 * receive the events.
 */
package com.dalnolor.kidsvideoplayer.youtube;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class YouTubePlayerContainerLayout extends FrameLayout {

    /**
     * OnTouchListener for listening to touch events over the Youtube player
     * view.
     */
    private OnTouchListener touchListener;

    public YouTubePlayerContainerLayout(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
    }

    public YouTubePlayerContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerContainerLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(getChildAt(0), ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Passing null stops the forwarding.
     */
    public void setYouTubeTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

}
