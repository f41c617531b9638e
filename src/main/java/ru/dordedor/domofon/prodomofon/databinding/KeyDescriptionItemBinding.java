/*
 * Declares the views of a key row as final fields set once in the constructor: a status image, a
 * checkbox, number and comment texts, and a content layout. It also holds the KeysVM the row
 * shows, and setModel is left to a subclass.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import ru.dordedor.domofon.prodomofon.ui.viewmodel.KeysVM;

public abstract class KeyDescriptionItemBinding extends ViewDataBinding {
    // views
    @NonNull
    public final AppCompatCheckBox keyCheckbox;
    @NonNull
    public final AppCompatTextView keyCommentTv;
    @NonNull
    public final RelativeLayout keyContent;
    @NonNull
    public final AppCompatTextView keyNumberTv;
    @NonNull
    public final AppCompatImageView keyStatusImage;
    // variables
    @Nullable
    protected KeysVM mModel;

    /**
     * Stores the view references passed in. _localFieldCount tells the base class how many
     * observed objects the subclass will register.
     */
    protected KeyDescriptionItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatCheckBox keyCheckbox, AppCompatTextView keyCommentTv, RelativeLayout keyContent, AppCompatTextView keyNumberTv, AppCompatImageView keyStatusImage
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.keyCheckbox = keyCheckbox;
        this.keyCommentTv = keyCommentTv;
        this.keyContent = keyContent;
        this.keyNumberTv = keyNumberTv;
        this.keyStatusImage = keyStatusImage;
    }

    public abstract void setModel(@Nullable KeysVM Model);

}
