/*
 * Holds the fourteen views of a chat message row and the MessagesVM shown in it, as final fields
 * set once by the constructor. The row has two parallel sets of avatar, wrapper, container, name,
 * time and text views, the second set named with a trailing 2. It also has a date separator layout
 * and its text. A subclass supplies the views from the inflated layout and implements setMessage
 * to attach the model and refresh them.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.dordedor.domofon.prodomofon.ui.viewmodel.MessagesVM;

public abstract class ChatMessageItemBinding extends ViewDataBinding {

    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView avatar;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView avatar2;
    @NonNull
    public final android.widget.TextView dateSeparatorTV;
    @NonNull
    public final android.widget.TextView message2;
    @NonNull
    public final android.widget.RelativeLayout messageContainer;
    @NonNull
    public final android.widget.RelativeLayout messageContainer2;
    @NonNull
    public final android.widget.TextView messageTextView;
    @NonNull
    public final android.widget.RelativeLayout messageWrapper;
    @NonNull
    public final android.widget.RelativeLayout messageWrapper2;
    @NonNull
    public final android.widget.TextView name;
    @NonNull
    public final android.widget.TextView name2;
    @NonNull
    public final android.widget.RelativeLayout rlDateSeparator;
    @NonNull
    public final android.widget.TextView time;
    @NonNull
    public final android.widget.TextView time2;
    /**
     * Current model; ChatMessageItemBindingImpl writes it in setMessage and reads it in
     * executeBindings.
     */
    protected MessagesVM mMessage;

    protected ChatMessageItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , de.hdodenhof.circleimageview.CircleImageView avatar
        , de.hdodenhof.circleimageview.CircleImageView avatar2
        , android.widget.TextView dateSeparatorTV
        , android.widget.TextView message2
        , android.widget.RelativeLayout messageContainer
        , android.widget.RelativeLayout messageContainer2
        , android.widget.TextView messageTextView
        , android.widget.RelativeLayout messageWrapper
        , android.widget.RelativeLayout messageWrapper2
        , android.widget.TextView name
        , android.widget.TextView name2
        , android.widget.RelativeLayout rlDateSeparator
        , android.widget.TextView time
        , android.widget.TextView time2
    ) {
        // _localFieldCount is the number of observable slots the subclass will register;
        // ChatMessageItemBindingImpl passes 1.
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.avatar2 = avatar2;
        this.dateSeparatorTV = dateSeparatorTV;
        this.message2 = message2;
        this.messageContainer = messageContainer;
        this.messageContainer2 = messageContainer2;
        this.messageTextView = messageTextView;
        this.messageWrapper = messageWrapper;
        this.messageWrapper2 = messageWrapper2;
        this.name = name;
        this.name2 = name2;
        this.rlDateSeparator = rlDateSeparator;
        this.time = time;
        this.time2 = time2;
    }
    /**
     * Implementations attach the model and schedule a rebind. Null is accepted and leads to null
     * texts on the next bind.
     */
    public abstract void setMessage(@Nullable ru.dordedor.domofon.prodomofon.ui.viewmodel.MessagesVM Message);
}
