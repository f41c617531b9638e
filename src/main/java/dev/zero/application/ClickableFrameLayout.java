/*
 * Frame layout that, once it has a click listener, takes every touch from its children so its
 * whole area acts as one click target.
 */
package dev.zero.application;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ClickableFrameLayout extends FrameLayout {

    private View.OnClickListener mOnClickListener;

    public ClickableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        // Kept so onInterceptTouchEvent can tell whether a listener is set; passing null lets
        // children get touches again.
        mOnClickListener = onClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the gesture to this layout's own onTouchEvent, which fires the
        // click, instead of to a child.
        return mOnClickListener != null;
    }

}
