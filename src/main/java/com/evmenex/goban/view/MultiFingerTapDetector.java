/*
 * Detects a tap made with one or more fingers from a stream of MotionEvents and reports it through
 * OnGestureListener. ACTION_DOWN resets the per-gesture fields, and ACTION_POINTER_DOWN raises the
 * peak finger count. ACTION_MOVE marks the gesture as moved once the first finger leaves the slop.
 * ACTION_UP fires the listener if nothing moved and the gesture was short enough. Events must come
 * from one gesture at a time, since all state sits in fields that only ACTION_DOWN resets.
 */
package com.evmenex.goban.view;

import android.content.res.Resources;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Reports a tap when the first finger stayed within TOUCH_SLOP and the last finger lifted within
 * TIMEOUT. The count passed on is the most fingers down at once.
 */
public class MultiFingerTapDetector {
    /**
     * Twice the system tap timeout. For instance, a 100 ms tap timeout gives 200 ms, so a gesture
     * whose last finger lifts 150 ms after the first one touched still counts.
     */
    private final static int TIMEOUT = ViewConfiguration.getTapTimeout() * 2;

    /**
     * The system touch slop in pixels.
     */
    private final static float TOUCH_SLOP = ViewConfiguration.getTouchSlop() * Resources.getSystem().getDisplayMetrics().density;

    private final String TAG = MultiFingerTapDetector.class.getSimpleName();
    private final OnGestureListener mListener;

    private long mDownTime;
    private int mNumberOfFingers;
    private boolean mInMove;
    private int mPointerId;
    private float mDownX;
    private float mDownY;

    public MultiFingerTapDetector(OnGestureListener listener) {
        if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN and a tap the listener accepts return true; true on ACTION_DOWN makes
        // the view keep receiving the rest of the gesture.
        boolean result = true;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "ACTION_DOWN");
                mDownTime = event.getEventTime();
                mNumberOfFingers = 1;
                mInMove = false;
                mPointerId = event.getPointerId(0);
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d(TAG, "ACTION_POINTER_DOWN");
                // The pointer count includes the finger just added. Keeping the maximum means a
                // finger lifted and put back down does not push the count above the most fingers
                // held at once.
                if (mNumberOfFingers < event.getPointerCount()) {
                    mNumberOfFingers = event.getPointerCount();
                }
                result = false;
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ACTION_UP");
                if (!mInMove) {
                    if (event.getEventTime() - mDownTime < TIMEOUT) {
                        Log.d(TAG, "TAP");
                        result = mListener.onSingleTap(event, mNumberOfFingers);
                        break;
                    }
                }
                result = false;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "ACTION_MOVE");
                // Moving the first finger past the slop cancels the tap for the rest of this gesture.
                int index = event.findPointerIndex(mPointerId);
                if (index >= 0 && (Math.abs(event.getX(index) - mDownX) > TOUCH_SLOP
                        || Math.abs(event.getY(index) - mDownY) > TOUCH_SLOP)) {
                    mInMove = true;
                }
                result = false;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    public interface OnGestureListener {
        boolean onSingleTap(MotionEvent e, int numOfFingers);
    }
}
