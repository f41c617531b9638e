/*
 * Gives a RelativeLayout root a typed handle to its required FrameLayout child with ID
 * contentLogin, so callers do not have to search for that child themselves. Since the constructor
 * is private, bind is the only way to get an instance.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ru.dordedor.domofon.prodomofon.R;

public final class ContentLoginBinding {
    private final RelativeLayout rootView;

    public final FrameLayout contentLogin;

    private ContentLoginBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout
            contentLogin) {
        this.rootView = rootView;
        this.contentLogin = contentLogin;
    }

    @NonNull
    public static ContentLoginBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block gives the lookup one shared failure path. When the child is missing,
        // the break skips the return and falls through to the exception.
        missingId: {
            id = R.id.contentLogin;
            FrameLayout contentLogin = ViewBindings.findChildViewById(rootView, id);
            if (contentLogin == null) {
                break missingId;
            }

            // The cast assumes the view passed in is a RelativeLayout. Any other view type throws
            // ClassCastException here.
            return new ContentLoginBinding((RelativeLayout) rootView, contentLogin);
        }
        // Reports the missing view by its resource name rather than by its raw integer ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
