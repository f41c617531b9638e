/*
 * Holds the views of a screen with a switch, a list with a placeholder text, and a code block with
 * titles and an edit button. It also holds info, minus and plus image buttons with a value text,
 * info, instruction and settings texts, a delimiter view, and the binding of an included schedule
 * layout. All seventeen fields are final and set once in the constructor from objects a subclass
 * supplies.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ContentBleBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton bInfo;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton bMinus;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton bPlus;
    @NonNull
    public final androidx.appcompat.widget.SwitchCompat bleSwitch;
    @NonNull
    public final android.widget.LinearLayout buttonsContainer;
    @NonNull
    public final android.widget.RelativeLayout codeContainer;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView codeTVTitle;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView codeTitle;
    /**
     * Typed as a plain View, so only View methods are available on it.
     */
    @NonNull
    public final android.view.View delimiter;
    @NonNull
    public final com.google.android.material.button.MaterialButton editCodeBtn;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView list;
    @NonNull
    public final android.widget.TextView requestsPlaceHolder;
    @NonNull
    public final android.widget.TextView rssiValue;
    /**
     * A binding object for the included schedule layout rather than a view; ContentBleBindingImpl
     * creates it with ScheduleLayoutBinding.bind on the view in slot 2.
     */
    @NonNull
    public final ru.dordedor.domofon.prodomofon.databinding.ScheduleLayoutBinding scheduleLayout;
    @NonNull
    public final android.widget.TextView tvInfo;
    @NonNull
    public final android.widget.TextView tvInstruction;
    @NonNull
    public final android.widget.TextView tvSettings;

    protected ContentBleBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatImageButton bInfo
        , androidx.appcompat.widget.AppCompatImageButton bMinus
        , androidx.appcompat.widget.AppCompatImageButton bPlus
        , androidx.appcompat.widget.SwitchCompat bleSwitch
        , android.widget.LinearLayout buttonsContainer
        , android.widget.RelativeLayout codeContainer
        , androidx.appcompat.widget.AppCompatTextView codeTVTitle
        , androidx.appcompat.widget.AppCompatTextView codeTitle
        , android.view.View delimiter
        , com.google.android.material.button.MaterialButton editCodeBtn
        , androidx.recyclerview.widget.RecyclerView list
        , android.widget.TextView requestsPlaceHolder
        , android.widget.TextView rssiValue
        , ru.dordedor.domofon.prodomofon.databinding.ScheduleLayoutBinding scheduleLayout
        , android.widget.TextView tvInfo
        , android.widget.TextView tvInstruction
        , android.widget.TextView tvSettings
    ) {
        // ContentBleBindingImpl passes 0, since this screen observes no model.
        super(_bindingComponent, _root, _localFieldCount);
        this.bInfo = bInfo;
        this.bMinus = bMinus;
        this.bPlus = bPlus;
        this.bleSwitch = bleSwitch;
        this.buttonsContainer = buttonsContainer;
        this.codeContainer = codeContainer;
        this.codeTVTitle = codeTVTitle;
        this.codeTitle = codeTitle;
        this.delimiter = delimiter;
        this.editCodeBtn = editCodeBtn;
        this.list = list;
        this.requestsPlaceHolder = requestsPlaceHolder;
        this.rssiValue = rssiValue;
        this.scheduleLayout = scheduleLayout;
        this.tvInfo = tvInfo;
        this.tvInstruction = tvInstruction;
        this.tvSettings = tvSettings;
    }
}
