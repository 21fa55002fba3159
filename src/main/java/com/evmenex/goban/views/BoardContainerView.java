/*
 * Turns taps on this LinearLayout into a callback that carries the finger count. Every touch event
 * this layout handles is passed to a MultiFingerTapDetector created in init. The detector's
 * listener calls whichever OnTapHandler is set at that moment, passing this view and the number of
 * fingers. A handler assigned after construction is therefore used from the next tap on.
 */
package com.evmenex.goban.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class BoardContainerView extends LinearLayout {
    private MultiFingerTapDetector mMultiFingerTapDetector;
    private OnTapHandler mOnTapHandler;

    public BoardContainerView(Context context) {
        super(context);
        init(null, 0);
    }

    public BoardContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public BoardContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        mMultiFingerTapDetector = new MultiFingerTapDetector(new MultiFingerTapDetector.OnGestureListener() {
            @Override
            public boolean onSingleTap(MotionEvent e, int numOfFingers) {
                if (mOnTapHandler != null) {
                    return mOnTapHandler.onTap(BoardContainerView.this, numOfFingers);
                }
                return false;
            }
        });
    }

    public OnTapHandler getOnTapHandler() {
        return mOnTapHandler;
    }

    public void setOnTapHandler(OnTapHandler handler) {
        mOnTapHandler = handler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector returns true on ACTION_DOWN whether or not a handler is set, so this layout
        // keeps any gesture that reaches it until the last finger lifts.
        return mMultiFingerTapDetector.onTouchEvent(event);
    }

    public interface OnTapHandler {
        boolean onTap(View view, int numOfFingers);
    }

}
