/*
 * Lists the stored contracts as checkbox rows and keeps the ids of the ticked ones in
 * selectedContracts, showing their count in the toolbar subtitle. The list, the item binder, the
 * checkbox listeners and both submit paths all share that one list. The action given to
 * getInstance decides the next screen. Submitting through the select button or the action_take
 * menu item opens the phone screen for PHONES or the key screen for KEYS, passing the selected
 * ids. onStart refreshes the title and count, and onStop clears the subtitle.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.additional;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import dev.zero.application.Config;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;

import java.util.ArrayList;

import ru.dordedor.domofon.prodomofon.BR;
import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.databinding.FragmentSelectContractBinding;
import ru.dordedor.domofon.prodomofon.databinding.SelectContractItemBinding;
import ru.dordedor.domofon.prodomofon.ui.fragments.phones.NewPhoneFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.phones.NewSomethingFragment;
import ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.RealmRVBindingAdapter;

public class SelectContractFragment extends AbstractFragment {
    /**
     * PHONES and KEYS are the only action values that lead anywhere; 0 means no action was given.
     */
    public static int PHONES = 1;
    public static int KEYS = 2;
    private static final String TAG = SelectContractFragment.class.getSimpleName();

    /**
     * Ids of the ticked contracts, with no duplicates when changed only through the code below. It
     * is created once per fragment instance, so it outlives a recreated view.
     */
    private ArrayList<String> selectedContracts;

    private int actionToAdd;

    /**
     * The value is stored under KEY_ACTION and read back in onCreateView; pass PHONES or KEYS.
     */
    public static SelectContractFragment getInstance(int phones) {
        SelectContractFragment fragment = new SelectContractFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ACTION", phones);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Needed so that onOptionsItemSelected receives action_take.
        setHasOptionsMenu(true);

        // Arguments take priority. getInstance always sets them, so the saved-state branch only
        // runs for an instance created without arguments.
        if (getArguments() != null){
            actionToAdd = getArguments().getInt("KEY_ACTION");
        }else if (savedInstanceState != null){
            actionToAdd = savedInstanceState.getInt("KEY_ACTION");
        }

        FragmentSelectContractBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_select_contract, container, false);

        binding.list.setLayoutManager(new LinearLayoutManager(getContext()));

        // Creating the list only when it is null keeps the ticks when the view is rebuilt, for
        // example on return from the back stack.
        if (selectedContracts == null) selectedContracts = new ArrayList<>();

        setUpTextPlaceHolder(binding.placeHolder);

        // The custom binder below runs each time a row is bound to a contract, including when a
        // recycled row is reused for another contract.
        RealmRVBindingAdapter.createInstance(RealmHelper.getContracts(getContext()), true)
                .bindRecyclerView(binding.list, R.layout.select_contract_item)
                .bindWithVariable(BR.contract)
                .<SelectContractItemBinding>withCustomBinding((itemBinding, post, contract) -> {

                    // Pre-ticks contracts found in Config.getContractId(). The previous listener is
                    // detached first, so this tick is not added a second time below.
                    itemBinding.itemCheckBox.setOnCheckedChangeListener(null);
                    // Because this runs on every bind, a contract matching Config.getContractId()
                    // is added back whenever its row is bound again.
                    if (Config.getContractId().contains(contract.getId())) {
                        Utils.p(TAG, "We have contract ID.");
                        // This check stops repeated binds of the same row from adding the same id
                        // twice.
                        if (!selectedContracts.contains(contract.getId())) {
                            selectedContracts.add(contract.getId());
                        }
                        setCountInTitle(selectedContracts.size());
                    }
                    // The checkbox state is taken from the list, not from the recycled view, so a
                    // reused row shows its own contract's tick.
                    itemBinding.itemCheckBox.setChecked(selectedContracts.contains(contract.getId()));

                    // The new listener captures this row's contract, and it is replaced at the
                    // next bind of the row.
                    itemBinding.itemCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        Utils.p(TAG, "itemCheckBox checked: " + isChecked);
                        if (isChecked) {
                            // Example: ticking A then B gives [A, B] and a count of 2; unticking A
                            // leaves [B] and a count of 1.
                            selectedContracts.add(contract.getId());
                        } else {
                            selectedContracts.remove(contract.getId());
                        }

                        setCountInTitle(selectedContracts.size());
                    });
                });

        // This uses the same checks as action_take. An empty selection shows a toast and stops,
        // action 0 shows a toast, and any other action besides PHONES or KEYS does nothing.
        binding.selectButton.setOnClickListener(v -> {

            if (selectedContracts.size() == 0) {
                Utils.showToast(getContext(), R.string.no_items_selected);
                return;
            }
            if (actionToAdd != 0) {
                if (actionToAdd == PHONES) {
                    getMainActivity().replaceFragmentAndAnimHamburger(NewPhoneFragment.Companion.newInstance(selectedContracts));
                } else if (actionToAdd == KEYS) {
                    getMainActivity().replaceFragmentAndAnimHamburger(NewSomethingFragment.newInstance(actionToAdd, selectedContracts));
                }
            } else {
                Utils.showToast(getContext(), "Не выбрано действие! Инициализируй фрагмент правильно!");
            }
        });

        return binding.getRoot();
    }

    /**
     * Colours and bolds two fixed phrases in the placeholder text. Each phrase is styled only
     * where it occurs in the view's text. requireContext is usable here because the method is
     * called from onCreateView.
     */
    private void setUpTextPlaceHolder(TextView view) {

        Link linkText = new Link("ВНИМАНИЕ!")
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorRed300))
                .setHighlightAlpha(.4f)
                .setUnderlined(false)
                .setBold(true);
        Link linkButton = new Link("Выбрать")
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorRed300))
                .setHighlightAlpha(.4f)
                .setUnderlined(false)
                .setBold(true);

        LinkBuilder.on(view)
                .addLink(linkText)
                .addLink(linkButton)
                .build();

    }

    /**
     * Called from the binder, from each checkbox change and from onStart, so the subtitle follows
     * the list size.
     */
    private void setCountInTitle(int count) {
        getMainActivity().setSubTitle(Utils.format(getContext(), R.string.selecteds, count));
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs each time the fragment is started, so the title and count come back after
        // returning to it.
        setUpToolbar();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpFloatingButton();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the subtitle keeps the count from staying in the toolbar of the next screen.
        getMainActivity().setSubTitle(null);
    }

    public void setUpToolbar() {
        // onCreateView runs before onStart, so selectedContracts is already created here.
        setCountInTitle(selectedContracts.size());
        getMainActivity().setTitle(R.string.select_apartment_title);
        getMainActivity().showCross(true);
    }

    public void setUpFloatingButton() {
        getMainActivity().hideFab();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        // The item is consumed with true whether or not navigation happened, so super is not
        // called for it.
        if (id == R.id.action_take) {

            if (selectedContracts.size() == 0) {
                Utils.showToast(getContext(), R.string.no_items_selected);
                return true;
            }
            if (actionToAdd != 0) {
                if (actionToAdd == PHONES) {
                    getMainActivity().replaceFragmentAndAnimHamburger(NewPhoneFragment.Companion.newInstance(selectedContracts));
                } else if (actionToAdd == KEYS) {
                    getMainActivity().replaceFragmentAndAnimHamburger(NewSomethingFragment.newInstance(actionToAdd, selectedContracts));
                }
            } else {
                Utils.showToast(getContext(), "Не выбрано действие! Инициализируй фрагмент правильно!");
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
