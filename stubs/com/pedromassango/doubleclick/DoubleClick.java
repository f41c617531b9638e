/* Stand-in for pedromassango DoubleClick (not the real library): a click listener that reports a
 * second click within the interval as a double click, and a lone click, once the interval has
 * passed, as a single click. */
package com.pedromassango.doubleclick;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class DoubleClick implements View.OnClickListener {
    private static final long INTERVAL = 200;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DoubleClickListener listener;
    private int clicks;

    public DoubleClick(DoubleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View view) {
        if (++clicks == 2) {
            handler.removeCallbacksAndMessages(null);
            clicks = 0;
            listener.onDoubleClick(view);
            return;
        }
        handler.postDelayed(() -> {
            clicks = 0;
            listener.onSingleClick(view);
        }, INTERVAL);
    }
}
