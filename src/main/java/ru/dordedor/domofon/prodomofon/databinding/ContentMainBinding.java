/*
 * Gives a RelativeLayout root a typed handle to its required FrameLayout child with ID
 * contentMain. Instances come only from bind, because the constructor is private.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ru.dordedor.domofon.prodomofon.R;

public final class ContentMainBinding {
    private final RelativeLayout rootView;

    public final FrameLayout contentMain;

    private ContentMainBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout
            contentMain) {
        this.rootView = rootView;
        this.contentMain = contentMain;
    }

    @NonNull
    public static ContentMainBinding bind(@NonNull View rootView) {
        int id;
        // If the child lookup returns null, the break leaves this block before the return and
        // reaches the exception below.
        missingId: {
            id = R.id.contentMain;
            FrameLayout contentMain = ViewBindings.findChildViewById(rootView, id);
            if (contentMain == null) {
                break missingId;
            }

            // The root must really be a RelativeLayout; a different view type fails this cast with
            // ClassCastException.
            return new ContentMainBinding((RelativeLayout) rootView, contentMain);
        }
        // The resource name in the message makes a missing view readable instead of showing only
        // an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
