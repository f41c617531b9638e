/*
 * Static setters for views: an image resource, a colour resolved by Utils.getColor through the
 * view's own context, and a boolean mapped to a visibility constant.
 */
package dev.zero.io;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dev.zero.application.Utils;

public final class BindingConversions {

    public static void setImageViewResource(ImageView imageView, int id) {
        imageView.setImageResource(id);
    }

    public static void setTextColor(TextView textView, int color) {
        textView.setTextColor(Utils.getColor(textView.getContext(), color));
    }

    public static int convertBooleanToVisibility(boolean visible) {
        // false yields GONE rather than INVISIBLE, so the hidden view also gives up its layout
        // space.
        return visible ? View.VISIBLE : View.GONE;
    }

}
