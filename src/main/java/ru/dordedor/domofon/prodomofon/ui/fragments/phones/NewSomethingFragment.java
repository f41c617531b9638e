/*
 * Builds a form that adds either a key code or a phone number to a set of selected contracts,
 * chosen by the action integer passed to newInstance. Input comes from the field, from a
 * hexadecimal on-screen keyboard, or from an NfcEvent posted on the EventBus. Tapping the add
 * button validates it and starts a service with an intent carrying the action, the contract ids
 * and the value. The service answers with a RestServiceEvent, which closes the progress dialog,
 * shows a toast and returns to the previous screen. The NFC reader and the EventBus subscription
 * follow the fragment lifecycle, so events are handled only between onStart and onStop.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.phones;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import dev.zero.application.Config;
import dev.zero.application.Utils;
import dev.zero.application.network.eventbus.NfcEvent;
import dev.zero.application.network.eventbus.RestServiceEvent;
import dev.zero.io.DialogManager;
import dev.zero.io.HexadecimalKeyboard;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.dordedor.domofon.prodomofon.BR;
import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.databinding.FragmentNewKeyBinding;
import ru.dordedor.domofon.prodomofon.databinding.SelectedContractItemBinding;
import ru.dordedor.domofon.prodomofon.nfcreader.NFCReader;
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AddingFormFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.SelectContractFragment;
import ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.SimpleRVBindingAdapter;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

public class NewSomethingFragment extends AddingFormFragment {
    private static final String TAG = "NewSomethingFragment";
    /**
     * Set in onCreateView and used by every later callback, so none of them may run before the
     * view is created.
     */
    private FragmentNewKeyBinding binding;
    /**
     * Created once per fragment instance in onCreateView, where its receiver is registered; it is
     * unregistered in onDestroy, while enable and disable pair with onResume and onStop.
     */
    private NFCReader nfcReader;
    /**
     * Filled by validateForm from the current field text; validateAndSend sends the last validated
     * value, and the key success toast reads it again.
     */
    private String code;
    private String phone;

    /**
     * Either SelectContractFragment.KEYS or PHONES in normal use; any other value shows no input
     * field, and validateAndSend then sends nothing.
     */
    private int actionToAdd;

    public static NewSomethingFragment newInstance(int action, ArrayList<String> selectedKeys) {
        NewSomethingFragment activity = new NewSomethingFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_ACTION", action);
        args.putStringArrayList("KEY_LIST_CONTRACT_ID", selectedKeys);
        activity.setArguments(args);
        return activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_new_key, container, false);

        // Arguments win over saved state; newInstance always sets arguments, so the saved-state
        // branch runs only for an instance built without them.
        if (getArguments() != null) {
            actionToAdd = getArguments().getInt("KEY_ACTION");
        } else if (savedInstanceState != null) {
            selectedContracts = savedInstanceState.getStringArrayList("KEY_LIST_CONTRACT_ID");
            actionToAdd = savedInstanceState.getInt("KEY_ACTION");
        }

        Utils.p(TAG, "onCreateView actionToAdd = " + actionToAdd);

        readContracts();

        // The null check keeps a recreated view from registering a second receiver on the same
        // fragment instance.
        if (nfcReader == null) {
            nfcReader = new NFCReader(requireActivity());
            nfcReader.registerReceiver();
        }
        setUpForm();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        nfcReader.enable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        nfcReader.unregisterReceiver();
    }

    private void setUpForm() {
        if (actionToAdd == SelectContractFragment.KEYS) {
            binding.keyInpLt.setVisibility(View.VISIBLE);
            binding.addNewObject.setText(R.string.new_card);
            binding.icTop.setImageResource(R.drawable.keys_symbol_for_card);

            // When the reader reports it is enabled, a one-button dialog is shown whose button
            // only logs that the message was read.
            if (nfcReader.isEnabled()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(requireContext());
                adb.setTitle(R.string.oooooops);
                adb.setMessage(R.string.nfc_readers_enabled);
                adb.setPositiveButton("OK", (dialog, which) ->
                        Utils.p(TAG, "Users has read NFC message"));
                adb.create().show();
            }

            // Focus goes to the key field and the custom keyboard view is shown; onActivityCreated
            // attaches the hexadecimal keyboard to this same field.
            binding.keyInputEt.requestFocus();
            binding.keyboardView.setVisibility(View.VISIBLE);
        } else if (actionToAdd == SelectContractFragment.PHONES) {
            binding.phoneInpLt.setVisibility(View.VISIBLE);
            // The terminated phone mask formats text as it is typed; the focus listener writes a
            // one-character text into the field whenever it gains focus while empty, and that text
            // also passes through the installed mask watcher.
            final MaskImpl largeMask = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
            final MaskFormatWatcher formatWatcher = new MaskFormatWatcher(largeMask);
            formatWatcher.installOn(binding.phoneInputEt);
            binding.phoneInputEt.setOnFocusChangeListener((view, b) -> {
                if (b && binding.phoneInputEt.length() == 0) binding.phoneInputEt.setText("l");
            });
            binding.addNewObject.setText(R.string.new_phone);
            binding.icTop.setImageResource(R.drawable.logo_phone);
            // Shown only once: tapping OK stores the flag before opening the permission screen,
            // and because the dialog is not cancelable, OK is the only way to close it.
            if (Utils.isMIUIU() && !Config.isMIUIUStartInBackgroundOn()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(requireContext());
                adb.setTitle(R.string.hellow_special_user);
                adb.setMessage(R.string.miui_rights_message);
                adb.setPositiveButton("OK", (dialog, which) -> {
                    Config.setMIUIUStartInBackgroundOn(true);
                    Utils.showMIUIUPermissions(getContext());
                });
                adb.setCancelable(false);
                adb.create().show();
            }
        }

        binding.addNewObject.setOnClickListener(v -> {
            validateAndSend();
        });
    }

    private void validateAndSend() {
        // Starts at 0, so an action other than KEYS or PHONES never equals -1 and nothing is sent.
        int validateResult = 0;
        if (actionToAdd == SelectContractFragment.KEYS) {
            validateResult = validateForm(binding.keyInputEt);
        } else if (actionToAdd == SelectContractFragment.PHONES) {
            validateResult = validateForm(binding.phoneInputEt);
        }

        // -1 is validateForm's success value; any other value is a string resource id whose
        // message has already been shown.
        if (validateResult == -1) {
            //all ok, lets send
            Utils.hideKeyboardFrom(getMainActivity(), binding.getRoot());
            // The progress dialog stays up until a RestServiceEvent arrives and onEvent hides it.
            DialogManager.Instance.showProgressDialog(getMainActivity());
            Intent intent;
            if (actionToAdd == SelectContractFragment.KEYS) {
                intent = Utils.newServiceIntent(getContext(), "dev.zero.io_package.Const.Service.ACTION_ADD_KEY");
                intent.putStringArrayListExtra("KEY_LIST_CONTRACT_ID", selectedContracts);
                intent.putExtra("KEY_CODE", code);
            } else if (actionToAdd == SelectContractFragment.PHONES) {
                intent = Utils.newServiceIntent(getContext(), "dev.zero.io_package.Const.Service.ACTION_NEW_PHONE");
                intent.putStringArrayListExtra("KEY_LIST_CONTRACT_ID", selectedContracts);
                intent.putExtra("KEY_PHONE", phone);
            } else
                intent = Utils.newServiceIntent(getContext(), "GO_NAHYI_ACTION");

            requireActivity().startService(intent);
        }

    }

    @Override
    protected void setUpList(List<Long> codes) {
        // Chips for the selected contracts are laid out in rows that wrap, starting from the left.
        FlexboxLayoutManager fm = new FlexboxLayoutManager(getContext());
        fm.setFlexDirection(FlexDirection.ROW);
        fm.setJustifyContent(JustifyContent.FLEX_START);

        binding.contractsCardList.setLayoutManager(fm);

        SimpleRVBindingAdapter.createInstance(codes)
                .bindRecyclerView(binding.contractsCardList, R.layout.selected_contract_item)
                .bindWithVariable(BR.number)
                .<SelectedContractItemBinding>withCustomBinding((adapterBinding, pos, item) -> {
                    // Removal deletes the item from the same list the adapter shows and then
                    // refreshes the whole list; removing the last contract leaves the screen
                    // through onBackPressed, since validateForm would reject an empty list anyway.
                    adapterBinding.removeView.setOnClickListener(v -> {
                        Utils.p(TAG, "remove pos=" + pos + " item=" + item);
                        codes.remove(item);
                        if (binding.contractsCardList.getAdapter() != null)
                            binding.contractsCardList.getAdapter().notifyDataSetChanged();

                        if (codes.size() == 0)
                            getMainActivity().onBackPressed();
                    });
                });

    }

    /**
     * Returns -1 when the field passes and contracts are selected, otherwise the id of the message
     * string, and stores code or phone as a side effect. For a key, fewer than 8 characters fail,
     * so "1A2B3C" is rejected. For a phone, non-digits are stripped and exactly 11 digits are
     * required, after which the first digit is dropped: "+7 (912) 345-67-89" becomes "79123456789"
     * and is stored as "9123456789".
     */
    private int validateForm(EditText forValidating) {
        forValidating.setError(null);
        int resId = -1;
        if (forValidating.getId() == R.id.key_input_et) {
            code = forValidating.getText().toString();
            if (code.length() == 0 || code.length() < 8) resId = R.string.bad_key_format;
        } else if (forValidating.getId() == R.id.phone_input_et) {
            phone = forValidating.getText().toString()
                    .replaceAll("\\D", "");
            if (phone.length() != 11) {
                forValidating.requestFocus();
                resId = R.string.bad_format;
            }
            else {
                phone = phone.substring(1);
            }
        } else if (forValidating.getId() == R.id.description_et) {
            if (forValidating.getText().toString().length() == 0) {
                resId = R.string.required_field;
            }
        }

        // A field error focuses the field and shows its message inline under it.
        if (resId != -1) {
            forValidating.requestFocus();
            forValidating.setError(getText(resId));
        }

        // The contract check runs after the field check and replaces its result, so with no
        // contracts the toast appears and any field error stays visible as well.
        if (selectedContracts.size() == 0) {
            resId = R.string.not_selected_card_list;
            Utils.showToast(getContext(), R.string.not_selected_card_list);
        }

        return resId;
    }

    @Override
    public void onStart() {
        super.onStart();
        setUpToolbar();
        // Registering here and unregistering in onStop means service and NFC events posted while
        // the fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpFloatingButton();
        // The hexadecimal keyboard is attached only for the key form, to the key field focused in
        // setUpForm.
        if (actionToAdd == SelectContractFragment.KEYS) {
            HexadecimalKeyboard keyboard =
                    new HexadecimalKeyboard(getMainActivity(), binding.getRoot(),
                            R.id.keyboardView);
            keyboard.registerEditText(binding.keyInputEt);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disabling here pairs with enable in onResume, so NFC reading is active only while the
        // fragment is resumed.
        nfcReader.disable();
        EventBus.getDefault().unregister(this);
        Utils.hideKeyboardFrom(getMainActivity(), binding.getRoot());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the two values that onCreateView reads back when the fragment has no arguments.
        outState.putStringArrayList("KEY_LIST_CONTRACT_ID", selectedContracts);
        outState.putInt("KEY_ACTION", actionToAdd);
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(NfcEvent event) {
        Utils.p(TAG, "NFC onEvent() " + event.getAction());
        // Only a read key while adding keys is used; the key text is written into the key field,
        // where it is validated like typed input on the next tap of the add button.
        if (event.getAction().equals(NfcEvent.Action.KEY_READ) &&
                actionToAdd == SelectContractFragment.KEYS) {
            TextView content = binding.keyInpLt.getEditText();
            EditText keyInput = binding.keyInputEt;
            if (content != null)
                content.setText(event.getKey());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(RestServiceEvent event) {
        Utils.p(TAG, "onEvent() " + event.getAction());
        // The progress dialog is hidden for every action, including errors, before the action is
        // checked.
        DialogManager.Instance.hide();
        if (event.getAction().equals(RestServiceEvent.Action.KEY_SAVED)) {
            // The key toast uses code as last validated, while the phone toast uses the field text
            // as formatted by the mask rather than the stripped digits.
            Utils.showToast(getContext(), Utils.format(getContext(), R.string.key_add_success, code));
            returnBack();
        } else if (event.getAction().equals(RestServiceEvent.Action.ERROR)) {
            // An error only closes the progress dialog; the form stays open with its input.
            Utils.p(TAG, "RestServiceEvent.Action.ERROR not implemented");
        } else if (event.getAction().equals(RestServiceEvent.Action.PHONE_SAVED)) {
            Utils.showToast(getContext(), Utils.format(getContext(), R.string.number_add_success,
                    binding.phoneInputEt.getText().toString()));
            returnBack();
        }
    }

    /**
     * The title follows the action, and the base toolbar setup runs after it is set.
     */
    public void setUpToolbar() {
        if (actionToAdd == SelectContractFragment.KEYS)
            getMainActivity().setTitle(R.string.key_object);
        else if (actionToAdd == SelectContractFragment.PHONES)
            getMainActivity().setTitle(R.string.phone_object);
        else getMainActivity().setTitle("actionToAdd == 0");

        super.setUpToolbar();
    }
}
