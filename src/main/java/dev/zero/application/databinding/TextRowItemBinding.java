/*
 * Binds the text_row_item layout, holding its ConstraintLayout root and the required
 * addressTitleTextView. inflate expands the layout detached, attaches it to the parent only when
 * asked, and hands the root to bind, which resolves the single child or throws.
 */
package dev.zero.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import dev.zero.application.R;

public final class TextRowItemBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView addressTitleTextView;

    private TextRowItemBinding(@NonNull ConstraintLayout constraintLayout, @NonNull TextView textView) {
        this.rootView = constraintLayout;
        this.addressTitleTextView = textView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static TextRowItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed with attachToRoot false so it can supply layout parameters without
        // taking the view; attachToParent true needs a non-null viewGroup.
        View view = layoutInflater.inflate(R.layout.text_row_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return TextRowItemBinding.bind(view);
    }

    @NonNull
    public static TextRowItemBinding bind(@NonNull View view) {
        int id = R.id.addressTitleTextView;
        TextView textView = (TextView)ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            return new TextRowItemBinding((ConstraintLayout)view, textView);
        }
        // getResourceName turns the int ID into its full resource name for the message, so a
        // missing view fails here instead of yielding a binding with a null field.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
