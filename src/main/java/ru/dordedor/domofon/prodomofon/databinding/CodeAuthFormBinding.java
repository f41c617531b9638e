/*
 * Holds the seven views of a code entry form: the title, card, layer, inner layout, edit text,
 * send button and a text view named sendSmsButton. The fields are final and set once in the
 * constructor from views a subclass supplies, and no model variable is declared.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class CodeAuthFormBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatEditText codeEditText;
    @NonNull
    public final androidx.cardview.widget.CardView codeFormCard;
    /**
     * CodeAuthFormBindingImpl uses this as the layout root, taken from slot 0.
     */
    @NonNull
    public final android.widget.RelativeLayout codeFormLayer;
    @NonNull
    public final android.widget.LinearLayout codeFormLayout;
    @NonNull
    public final com.google.android.material.button.MaterialButton codeSendButton;
    @NonNull
    public final android.widget.TextView codeTitle;
    @NonNull
    public final android.widget.TextView sendSmsButton;

    protected CodeAuthFormBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatEditText codeEditText
        , androidx.cardview.widget.CardView codeFormCard
        , android.widget.RelativeLayout codeFormLayer
        , android.widget.LinearLayout codeFormLayout
        , com.google.android.material.button.MaterialButton codeSendButton
        , android.widget.TextView codeTitle
        , android.widget.TextView sendSmsButton
    ) {
        // CodeAuthFormBindingImpl passes 0 here, since the form observes no model.
        super(_bindingComponent, _root, _localFieldCount);
        this.codeEditText = codeEditText;
        this.codeFormCard = codeFormCard;
        this.codeFormLayer = codeFormLayer;
        this.codeFormLayout = codeFormLayout;
        this.codeSendButton = codeSendButton;
        this.codeTitle = codeTitle;
        this.sendSmsButton = sendSmsButton;
    }
}
