/*
 * Declares the views of a key list item as final fields set once in the constructor: checkbox,
 * number, comment, touch-time text, status image and two layouts. It also holds the Key it shows.
 * No setter is declared here, and the subclass in this package adds setKey.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import dev.zero.application.network.models.Key;

public abstract class KeyItemBinding extends ViewDataBinding {
    // views
    @NonNull
    public final AppCompatCheckBox keyCheckbox;
    @NonNull
    public final AppCompatTextView keyCommentTouchUp;
    @NonNull
    public final AppCompatTextView keyCommentTv;
    @NonNull
    public final LinearLayout keyContainer;
    @NonNull
    public final LinearLayout keyContent;
    @NonNull
    public final AppCompatTextView keyNumberTv;
    @NonNull
    public final AppCompatImageView keyStatusImage;
    // variables
    @Nullable
    protected Key mKey;

    /**
     * Each parameter is assigned to the field of the same name, so the argument order the subclass
     * passes from its bindings array must match this list.
     */
    protected KeyItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatCheckBox keyCheckbox, AppCompatTextView keyCommentTouchUp, AppCompatTextView keyCommentTv, LinearLayout keyContainer, LinearLayout keyContent, AppCompatTextView keyNumberTv, AppCompatImageView keyStatusImage
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.keyCheckbox = keyCheckbox;
        this.keyCommentTouchUp = keyCommentTouchUp;
        this.keyCommentTv = keyCommentTv;
        this.keyContainer = keyContainer;
        this.keyContent = keyContent;
        this.keyNumberTv = keyNumberTv;
        this.keyStatusImage = keyStatusImage;
    }

}
