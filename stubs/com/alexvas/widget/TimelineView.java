/*
 * Stand-in for alexvas's TimelineView (not the real library): a plain view that draws the major1
 * records as bars around the current time over the interval, and reports a tap as a selected time.
 */
package com.alexvas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TimelineView extends View {

    public static class TimeRecord {
        public final long timestampMsec;
        public final long durationMsec;
        public final Object object;

        public TimeRecord(long timestampMsec, long durationMsec, Object object) {
            this.timestampMsec = timestampMsec;
            this.durationMsec = durationMsec;
            this.object = object;
        }
    }

    public interface OnTimelineListener {
        void onTimeSelecting();
        void onTimeSelected(long timestampMsec, TimeRecord record);
        void onRequestMoreBackgroundData();
        void onRequestMoreMajor1Data();
        void onRequestMoreMajor2Data();
    }

    private final Paint paint = new Paint();
    private List<TimeRecord> major1 = new ArrayList<>();
    private OnTimelineListener listener;
    private long interval = 3600_000L;
    private long current = System.currentTimeMillis();

    public TimelineView(Context context) { super(context); }

    public TimelineView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnTimelineListener(OnTimelineListener listener) { this.listener = listener; }

    public void setInterval(long intervalMsec) { interval = intervalMsec; invalidate(); }

    public void increaseIntervalWithAnimation() { setInterval(interval * 2); }

    public void decreaseIntervalWithAnimation() { setInterval(Math.max(60_000L, interval / 2)); }

    public void setCurrentWithAnimation(long timestampMsec) { current = timestampMsec; invalidate(); }

    public long getCurrent() { return current; }

    public void setMajor1Records(List<TimeRecord> records) { major1 = records; invalidate(); }

    public List<TimeRecord> getMajor1Records() { return major1; }

    private float x(long t) { return getWidth() / 2f + (t - current) * getWidth() / (float) interval; }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.GREEN);
        for (TimeRecord r : major1) canvas.drawRect(x(r.timestampMsec), 0, x(r.timestampMsec + r.durationMsec), getHeight(), paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) listener.onTimeSelecting();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            current += (long) ((event.getX() - getWidth() / 2f) * interval / Math.max(1, getWidth()));
            TimeRecord found = null;
            for (TimeRecord r : major1) if (current >= r.timestampMsec && current < r.timestampMsec + r.durationMsec) found = r;
            invalidate();
            if (found != null) listener.onTimeSelected(current, found);   // the app's listener takes a record: a touch off the ranges selects nothing
        }
        return true;
    }
}
