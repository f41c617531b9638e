/*
 * Holds the send button, message field, message list and its pull-to-refresh container for the
 * messages screen. The static inflate methods inflate the layout through ViewDataBinding with the
 * default binding component and cast the result, so the returned object is whatever binding class
 * the data binding mapper creates for that layout.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Base binding of fragment_messages.xml. The support chat: messages and the send row.
 */
public abstract class FragmentMessagesBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.ImageButton btnSend;
    @NonNull
    public final android.widget.EditText etMessage;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView messagesList;
    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout messagesRefreshLayout;

    protected FragmentMessagesBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageButton btnSend, android.widget.EditText etMessage, androidx.recyclerview.widget.RecyclerView messagesList, androidx.swiperefreshlayout.widget.SwipeRefreshLayout messagesRefreshLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSend = btnSend;
        this.etMessage = etMessage;
        this.messagesList = messagesList;
        this.messagesRefreshLayout = messagesRefreshLayout;
    }

    @NonNull
    public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching, so the caller must add the root view to
        // a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The cast throws ClassCastException if the layout resolves to some other binding type.
        return (FragmentMessagesBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_messages, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
