/*
 * Fills a chat message row from a MessagesVM and its SupportMessage. The message text and
 * direction are written to both parallel sets of views. isFromUser decides which container
 * receives a true visibility value: messageContainer2 for true, messageContainer for false. The
 * date separator layout takes its visibility from the model and its text from getRelativeDate,
 * while both time views take getDate. setMessage and onChangeMessage only set bits in mDirtyFlags
 * under the lock; executeBindings takes and clears them and updates just the views whose masks
 * match.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import dev.zero.io.BindingConversions;

import ru.dordedor.domofon.prodomofon.ui.viewmodel.MessagesVM;

public class ChatMessageItemBindingImpl extends ChatMessageItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views reached only by id get slots 11 to 14; views with binding expressions take slots 0 to
     * 10.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.avatar, 11);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.messageWrapper, 12);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.messageWrapper2, 13);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.avatar2, 14);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ChatMessageItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 slots: slot 0 is the root LinearLayout, slots 1 to 10 are the views written in
        // executeBindings, and slots 11 to 14 are the id-only views from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ChatMessageItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[11]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[14]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            );
        // Tags are cleared only for the views in slots 0 to 10; the id-only views in slots 11 to
        // 14 are left as they are.
        this.dateSeparatorTV.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.message2.setTag(null);
        this.messageContainer.setTag(null);
        this.messageContainer2.setTag(null);
        this.messageTextView.setTag(null);
        this.name.setTag(null);
        this.name2.setTag(null);
        this.rlDateSeparator.setTag(null);
        this.time.setTag(null);
        this.time2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 alone matches every mask in executeBindings, so a full refresh follows.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 19 is accepted; other ids return false and change nothing.
        if (19 == variableId) {
            setMessage((MessagesVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMessage(@Nullable MessagesVM Message) {
        // Observable slot 0 now follows the new model instead of the old one. With null the next
        // bind writes null texts, and messageContainer gets the value for true.
        updateRegistration(0, Message);
        this.mMessage = Message;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMessage((MessagesVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMessage(MessagesVM Message, int fieldId) {
        // fieldId 0 sets the model bit shared by all masks. Ids 26, 14 and 11 set the bits for
        // relativeDate, isFromUser and date, and any other id returns false so no rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change arriving during this pass marks the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // messageVM.data_2
        dev.zero.application.network.models.SupportMessage messageData = null;
        // messageVM
        ru.dordedor.domofon.prodomofon.ui.viewmodel.MessagesVM messageVM = mMessage;
        // messageVM.isFromUser
        boolean messageVMIsFromUser = false;
        // !messageVM.isFromUser
        boolean messageVMIsNotFromUser = false;
        // messageVM.date
        java.lang.String messageVMDate = null;
        // messageData.text
        java.lang.String messageDataText = null;
        // messageVM != null
        boolean messageVMJavaLangObjectNull = false;
        // messageData != null
        boolean messageDataJavaLangObjectNull = false;
        // messageVM.dateSeparatorVisibility
        boolean messageVMDateSeparatorVisibility = false;
        // messageVM.relativeDate
        java.lang.String messageVMRelativeDate = null;
        // messageData.direction
        java.lang.String messageDataDirection = null;

        // Any of the five bits enters this block. With a null model every value keeps its default
        // of false or null.
        if ((dirtyFlags & 0x1fL) != 0) {

                    messageVMJavaLangObjectNull = (messageVM) != (null);

                // Separator visibility and the SupportMessage text and direction have no property
                // bit of their own. They refresh only on a new or wholly changed model, or on
                // invalidateAll.
                if ((dirtyFlags & 0x11L) != 0) {

                    if (messageVMJavaLangObjectNull) {
                        messageVMDateSeparatorVisibility = messageVM.getDateSeparatorVisibility();
                        messageData = messageVM.getSupportMessage();
                    }


                    messageDataJavaLangObjectNull = (messageData) != (null);
                    if (messageDataJavaLangObjectNull) {
                        messageDataText = messageData.getText();
                        messageDataDirection = messageData.getDirection();
                    }
                }
                if ((dirtyFlags & 0x19L) != 0) {

                    if (messageVMJavaLangObjectNull) {
                        messageVMDate = messageVM.getDate();
                    }
                }
                // Example: fieldId 14 sets 0x4, which matches only 0x15 and 0x1f. If isFromUser is
                // true, messageVMIsNotFromUser is false, so messageContainer2 gets the value for
                // true and messageContainer the value for false, and no text is rewritten.
                if ((dirtyFlags & 0x15L) != 0) {

                    if (messageVMJavaLangObjectNull) {
                        messageVMIsFromUser = messageVM.isFromUser();
                    }
                    // Computed outside the null check, so a null model yields true here and the
                    // not-from-user container gets the true value.
                    messageVMIsNotFromUser = !messageVMIsFromUser;
                }
                if ((dirtyFlags & 0x13L) != 0) {

                    if (messageVMJavaLangObjectNull) {
                        messageVMRelativeDate = messageVM.getRelativeDate();
                    }
                }
        }
        if ((dirtyFlags & 0x13L) != 0) {

            TextViewBindingAdapter.setText(this.dateSeparatorTV, messageVMRelativeDate);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            // Both sets of views get the same text and direction, whichever container is visible.
            TextViewBindingAdapter.setText(this.message2, messageDataText);
            TextViewBindingAdapter.setText(this.messageTextView, messageDataText);
            TextViewBindingAdapter.setText(this.name, messageDataDirection);
            TextViewBindingAdapter.setText(this.name2, messageDataDirection);
            this.rlDateSeparator.setVisibility(BindingConversions.convertBooleanToVisibility(messageVMDateSeparatorVisibility));
        }
        if ((dirtyFlags & 0x15L) != 0) {

            this.messageContainer.setVisibility(BindingConversions.convertBooleanToVisibility(messageVMIsNotFromUser));
            this.messageContainer2.setVisibility(BindingConversions.convertBooleanToVisibility(messageVMIsFromUser));
        }
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.time, messageVMDate);
            TextViewBindingAdapter.setText(this.time2, messageVMDate);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): message
        flag 1 (0x2L): messageVM.relativeDate
        flag 2 (0x4L): messageVM.isFromUser
        flag 3 (0x8L): messageVM.date
        flag 4 (0x10L): invalidateAll
    flag mapping end*/
}
