/* Stand-in for pedromassango DoubleClick (not the real library): the two callbacks. */
package com.pedromassango.doubleclick;

import android.view.View;

public interface DoubleClickListener {
    void onSingleClick(View view);

    void onDoubleClick(View view);
}
