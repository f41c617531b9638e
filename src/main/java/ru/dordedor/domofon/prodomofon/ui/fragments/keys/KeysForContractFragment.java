/*
 * Shows a contract's keys in two lists and lets the user delete selected keys or edit a key's
 * comment, with every change carried out by a background service. onStart registers for
 * RestServiceEvent and calls updateData, which asks the service to reload keys. The DATA_LOADED
 * event then binds adapters over Realm queries. A long press or the delete button enters a
 * deleting mode: ticking keys fills selectedKeysIds, the menu's delete item sends them to the
 * service, and KEY_DELETED leaves the mode and reloads. Back press also leaves the mode. Comment
 * editing looks up the contract's keys once, offers a picker and a text dialog, then waits for
 * COMMENT_EDITED.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.keys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;

import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.eventbus.RestServiceEvent;
import dev.zero.application.network.models.ContractsKeys;
import dev.zero.application.network.models.Key;
import dev.zero.io.DialogManager;
import dev.zero.io.interfaces.OnBackListener;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.databinding.FragmentKeysForContractBinding;
import ru.dordedor.domofon.prodomofon.databinding.KeyDescriptionItemBinding;
import ru.dordedor.domofon.prodomofon.ui.activity.MainActivity;
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.SelectContractFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.phones.NewSomethingFragment;
import ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.RealmRVBindingAdapter;
import ru.dordedor.domofon.prodomofon.ui.viewmodel.KeysVM;

/**
 * onBackPressed returns false after it has left deleting mode, and true otherwise.
 */
public class KeysForContractFragment extends Fragment implements OnBackListener {

    private static final String TAG = "KeysForContractFragment";
    private Activity activity;
    private FragmentKeysForContractBinding binding;
    /**
     * Contract ID from the arguments; while it is null or empty, initAdapters binds neither list.
     */
    private String initialID;
    /**
     * Stays 0 when the argument is absent, and 0 skips the subtitle in setUpToolbar; it is also
     * the key for the ContractsKeys lookup behind the change-comment button.
     */
    private long contractNumber;
    /**
     * Set by beginDeleting and cleared by cancelDeleting; while it is true, onStart skips the
     * reload and the menu shows the delete item.
     */
    private boolean stateDeleting;
    /**
     * Composite IDs of the ticked keys, sent as is to the service on delete.
     */
    private ArrayList<String> selectedKeysIds;
    /**
     * Subscription for the change-comment lookup; it is disposed in showSelectDialog and in
     * onDestroyView.
     */
    private Disposable contractDisposable;

    public KeysForContractFragment() {
    }

    /**
     * Stores both values under KEY_ID and KEY_NUMBER, which onCreate reads back.
     */
    public static KeysForContractFragment newInstance(String contractID, long contractNumber) {
        KeysForContractFragment fragment = new KeysForContractFragment();
        Bundle args = new Bundle();
        args.putString("KEY_ID", contractID);
        args.putLong("KEY_NUMBER", contractNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called, and the
        // delete-all item never appears.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            initialID = getArguments().getString("KEY_ID");
            contractNumber = getArguments().getLong("KEY_NUMBER");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_keys_for_contract, container, false);
        // Recreated with each view, so a selection does not outlive the view while the
        // stateDeleting field does.
        selectedKeysIds = new ArrayList<>();
        binding.refreshLayout.setColorSchemeColors(Utils.getColor(getContext(), R.color.accent));
        // Pull-to-refresh sends the same reload request as onStart.
        binding.refreshLayout.setOnRefreshListener(this::updateData);
        initLists();
        return binding.getRoot();
    }

    public void initLists() {
        Utils.p(TAG, "initLists() initialID = " + initialID);
        // Only layout managers are set here; adapters are attached later, in initAdapters, once
        // DATA_LOADED arrives.
        binding.enabledKeysList.setNestedScrollingEnabled(false);
        binding.disabledKeysList.setNestedScrollingEnabled(false);
        binding.enabledKeysList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.disabledKeysList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Runs on each DATA_LOADED event, so each load builds fresh adapters for both lists. The two
     * queries differ only in the boolean passed to getKeysByContractID. A long press anywhere on a
     * row calls beginDeleting, which does nothing if the mode is already on.
     */
    private void initAdapters() {
        View.OnLongClickListener onLongClick = v -> {
            beginDeleting();
            return true;
        };
        if (initialID != null && initialID.length() > 0) {
            RealmRVBindingAdapter.createInstance(RealmHelper.getKeysByContractID(getContext(), initialID, false), true)
                    .bindRecyclerView(binding.enabledKeysList, R.layout.key_description_item)
                    .<KeyDescriptionItemBinding>withCustomBinding((binding, position, keys) -> {
                        binding.setModel(new KeysVM(keys));
                        setupListenersForItem(binding, keys, onLongClick);
                    });

            RealmRVBindingAdapter.createInstance(RealmHelper.getKeysByContractID(getContext(), initialID, true), true)
                    .bindRecyclerView(binding.disabledKeysList, R.layout.key_description_item)
                    .<KeyDescriptionItemBinding>withCustomBinding((binding, position, keys) -> {
                        binding.setModel(new KeysVM(keys));
                        setupListenersForItem(binding, keys, onLongClick);
                    });
        }
    }

    /**
     * Three views of a row share the long-press listener. The checkbox keeps selectedKeysIds in
     * step with its state. Tapping the comment shows it in a toast, but only when it is non-empty.
     */
    private void setupListenersForItem(KeyDescriptionItemBinding binding, Key key, View.OnLongClickListener onLongClick) {
        binding.keyContent.setOnLongClickListener(onLongClick);
        binding.keyNumberTv.setOnLongClickListener(onLongClick);
        binding.keyCommentTv.setOnLongClickListener(onLongClick);

        // Checking adds the key's composite ID and unchecking removes one occurrence; the subtitle
        // then shows the list size, for example 1 after two ticks and one untick.
        binding.keyCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                selectedKeysIds.add(key.getCompositeID());
            else
                selectedKeysIds.remove(key.getCompositeID());
            setCountInTitle(selectedKeysIds.size());
        });

        binding.keyCommentTv.setOnClickListener(v -> {
            if (key.getComment() != null && key.getComment().length() > 0)
                Utils.showToastShort(v.getContext(), key.getComment());
        });

    }


    /**
     * Casts the activity stored in onActivityCreated; before that call it returns null.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onStart and every later toolbar call go through this reference.
        activity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        setUpToolbar();
        setUpFloatingButton();
        getMainActivity().setBackListener(this);
        EventBus.getDefault().register(this);
        if (!stateDeleting)
            updateData();
    }

    public void setUpToolbar() {
        if (contractNumber != 0)
            getMainActivity().setSubTitle(Utils.format(getContext(), R.string.contract_number, contractNumber));

    }

    /**
     * Each of the three floating-menu buttons collapses the menu before acting.
     */
    public void setUpFloatingButton() {
        binding.addKeyBtn.setOnClickListener(v -> {
            binding.keyButtonMenu.collapse();
            // The new-key screen gets this contract's ID as a one-element list.
            ArrayList<String> args = new ArrayList<>();
            args.add(initialID);
            getMainActivity().replaceFragmentAndAnimHamburger(NewSomethingFragment.newInstance(SelectContractFragment.KEYS, args));
        });
        binding.deleteKeyBtn.setOnClickListener(v -> {
            binding.keyButtonMenu.collapse();
            beginDeleting();
        });
        binding.changeCommentBtn.setOnClickListener(v -> {
            binding.keyButtonMenu.collapse();
            // Waits for the Realm query to load, takes one emission and flattens it into single
            // ContractsKeys objects. Each one is delivered on the main thread to showSelectDialog,
            // which disposes the subscription, so only the first opens a dialog.
            contractDisposable = RealmHelper.getContractsKeysByNumber(getContext(), contractNumber)
                    .asFlowable()
                    .filter(RealmResults::isLoaded)
                    .take(1).flatMap(Flowable::fromIterable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showSelectDialog);
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; events sent while the fragment is stopped are
        // not received.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        if (contractDisposable != null)
            contractDisposable.dispose();
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(RestServiceEvent event) {
        Utils.p(TAG, "onEvent() " + event.getAction());
        binding.refreshLayout.setRefreshing(false);
        if (event.getAction().equals(RestServiceEvent.Action.DATA_LOADED)) {
            triggerUI(RealmHelper.getCount(getContext(), ContractsKeys.class) == 0);
            // Adapters are rebuilt on every successful load, not only the first.
            initAdapters();
        } else if (event.getAction().equals(RestServiceEvent.Action.KEY_DELETED)) {
            // The count is read before cancelDeleting clears the list: one key gives the singular
            // message and three give the plural.
            if (selectedKeysIds.size() == 1)
                Utils.showToast(getContext(), R.string.cross_deleted);
            else if (selectedKeysIds.size() > 1)
                Utils.showToast(getContext(), R.string.crosses_deleted);
            cancelDeleting();
            updateData();
            // Closes the progress dialog opened in onOptionsItemSelected.
            DialogManager.Instance.hide();
        } else if (event.getAction().equals(RestServiceEvent.Action.ERROR)) {
            triggerUI(RealmHelper.getCount(getContext(), ContractsKeys.class) == 0);
        } else if (event.getAction().equals(RestServiceEvent.Action.ERROR_DELETING_KEY)) {
            DialogManager.Instance.hide();
        } else if (event.getAction().equals(RestServiceEvent.Action.COMMENT_EDITED)) {
            DialogManager.Instance.hide();
            // Reloads so that the list shows the comment just saved.
            updateData();
        } else if (event.getAction().equals(RestServiceEvent.Action.ERROR_EDIT_COMMENT)) {
            DialogManager.Instance.hide();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.delete_all_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Utils.p(TAG, "onPrepareOptionsMenu() stateDeleting=" + stateDeleting);
        // The first menu item is visible only while stateDeleting is true; beginDeleting and
        // cancelDeleting call invalidateOptionsMenu to re-run this.
        MenuItem item = menu.getItem(0);
        if (item != null) item.setVisible(stateDeleting);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_all) {
            Utils.p(TAG, "onOptionsItemSelected ");
            // With at least one key ticked, a progress dialog opens and the service gets the IDs.
            // KEY_DELETED or ERROR_DELETING_KEY later closes the dialog. With none ticked, only a
            // toast is shown.
            if (selectedKeysIds != null && selectedKeysIds.size() > 0) {
                DialogManager.Instance.showProgressDialog(getContext());
                final Intent intent = Utils.newServiceIntent(getContext(),
                        "dev.zero.io_package.Const.Service.ACTION_REMOVE_KEYS");
                intent.putStringArrayListExtra("KEY_LIST_KEYS_ID", selectedKeysIds);
                getContext().startService(intent);
            } else {
                Utils.showToast(getContext(), R.string.no_elements_selected);
            }

        }
        return super.onOptionsItemSelected(item);
    }

    private void updateData() {
        // The spinner stays on until onEvent receives any RestServiceEvent.
        binding.refreshLayout.setRefreshing(true);
        Utils.sendActionToRestService(getContext(), "dev.zero.io_package.Const.Service.ACTION_GET_KEYS");
        triggerUI(RealmHelper.getCount(getContext(), ContractsKeys.class) == 0);
    }

    private void triggerUI(boolean loading) {
    }

    /**
     * Guarded by stateDeleting, so repeated long presses act once. It disables pull-to-refresh and
     * passes true to RealmHelper.modifyKeys. It shows the current count (0 on entry), shows the
     * cross and redraws the menu to reveal delete. It then fades the floating menu out over 300
     * ms.
     */
    private void beginDeleting() {
        if (!stateDeleting) {
            stateDeleting = true;
            binding.refreshLayout.setEnabled(false);
            RealmHelper.modifyKeys(getContext(), stateDeleting);
            setCountInTitle(selectedKeysIds.size());
            getMainActivity().showCross(stateDeleting);
            getMainActivity().invalidateOptionsMenu();
            binding.keyButtonMenu.animate().alpha(0.0f).setDuration(300).setInterpolator(new LinearOutSlowInInterpolator());
        }
    }

    /**
     * Reverses every step of beginDeleting and empties the selection. Setting the subtitle to null
     * also drops the contract number until setUpToolbar runs again in onStart.
     */
    private void cancelDeleting() {
        stateDeleting = false;
        binding.refreshLayout.setEnabled(true);
        selectedKeysIds.clear();
        RealmHelper.modifyKeys(getContext(), false);
        getMainActivity().showCross(false);
        getMainActivity().showBackArrow(true);
        getMainActivity().setSubTitle(null);
        getMainActivity().invalidateOptionsMenu();
        binding.keyButtonMenu.animate().alpha(1.0f).setDuration(300).setInterpolator(new LinearOutSlowInInterpolator());
    }

    private void setCountInTitle(int count) {
        // For example, a count of 2 formats selected_count with 2 and replaces the contract-number
        // subtitle.
        getMainActivity().setSubTitle(Utils.format(getContext(), R.string.selected_count, count));
    }

    /**
     * The input is prefilled with the current comment, and the false argument forbids empty input.
     * Confirming sends the key ID and text to the service and opens a progress dialog, which
     * COMMENT_EDITED or ERROR_EDIT_COMMENT closes.
     */
    private void showEditPopup(Key key) {
        new MaterialDialog.Builder(getContext())
                .title(R.string.change_comment)
                .content(Utils.format(getContext(), R.string.key_on_contract, key.getNumber()))
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .input(getString(R.string.comment), key.getComment(), false, (dialog, input) -> {
                    final Intent intent = Utils.newServiceIntent(getContext(),
                            "dev.zero.io_package.Const.Service.ACTION_EDIT_COMMENT");
                    intent.putExtra("KEY_ID", key.getId());
                    intent.putExtra("KEY_TEXT", input.toString());
                    getMainActivity().startService(intent);
                    DialogManager.Instance.showProgressDialog(getContext());
                })
                .show();
    }

    private void showSelectDialog(ContractsKeys contractsKeys) {
        // Disposing here ends the change-comment subscription after its first ContractsKeys.
        if (contractDisposable != null)
            contractDisposable.dispose();
        ArrayList<String> keysNumbers = new ArrayList<>();
        // keysNumbers is built from this copy in the same order, so the dialog's index maps
        // straight to a Key.
        ArrayList<Key> keys = new ArrayList<>(contractsKeys.getKeys());
        for (Key key : keys) {
            keysNumbers.add(key.getNumber());
        }
        new MaterialDialog.Builder(getContext())
                .title(R.string.change_comment_on_cross)
                .items(keysNumbers)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // which is -1 when confirmed without a selection
                        if (!keys.isEmpty() && which >= 0 && which < keys.size()) {
                            showEditPopup(keys.get(which));
                        }
                        return true;
                    }
                })
                .positiveText(R.string.choose)
                .negativeText(R.string.cancel)
                .show();
    }


    @Override
    public boolean onBackPressed() {
        // The first back press only leaves deleting mode; back handling proceeds only when the
        // mode is already off.
        if (stateDeleting) {
            cancelDeleting();
            return false;
        } else
            return true;
    }

}
