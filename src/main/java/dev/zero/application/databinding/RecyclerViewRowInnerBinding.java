/*
 * Binds the views of the recycler_view_row_inner layout. inflate expands the layout without
 * attaching it, adds it to the given parent only when asked, and then passes the root to bind.
 * bind looks up the three required child views by ID and builds a holder whose fields never change
 * afterwards. If a child is absent, bind throws NullPointerException naming the first missing ID,
 * so callers get either a complete binding or an exception.
 */
package dev.zero.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBindings;

import dev.zero.application.R;

public final class RecyclerViewRowInnerBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final LinearLayout clickView;
    @NonNull
    public final AppCompatImageButton openDoorButton;
    @NonNull
    public final TextView panelNameTextView;

    private RecyclerViewRowInnerBinding(@NonNull FrameLayout frameLayout, @NonNull LinearLayout linearLayout, @NonNull AppCompatImageButton appCompatImageButton, @NonNull TextView textView) {
        this.rootView = frameLayout;
        this.clickView = linearLayout;
        this.openDoorButton = appCompatImageButton;
        this.panelNameTextView = textView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RecyclerViewRowInnerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The view is inflated with attachToRoot false so that the parent can still supply layout
        // parameters, and it is then added by hand; when attachToParent is true, viewGroup must be
        // non-null or addView fails.
        View view = layoutInflater.inflate(R.layout.recycler_view_row_inner, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return RecyclerViewRowInnerBinding.bind(view);
    }

    @NonNull
    public static RecyclerViewRowInnerBinding bind(@NonNull View view) {
        // id is reassigned before each lookup so that the message thrown below names the first
        // view not found; if openDoorButton is absent, for example, id still holds
        // R.id.openDoorButton when the throw runs.
        int id = R.id.clickView;
        LinearLayout linearLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
        if (linearLayout != null) {
            id = R.id.openDoorButton;
            AppCompatImageButton appCompatImageButton = (AppCompatImageButton)ViewBindings.findChildViewById(view, id);
            if (appCompatImageButton != null) {
                id = R.id.panelNameTextView;
                TextView textView = (TextView)ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    // The cast of the root happens only after all three children are found, so a
                    // root of another type fails here with ClassCastException rather than with the
                    // missing-view error.
                    return new RecyclerViewRowInnerBinding((FrameLayout)view, linearLayout, appCompatImageButton, textView);
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
