/*
 * Forms that add something to the contracts chosen before build on this base. readContracts looks
 * up each chosen contract id's contract number and hands the whole list to setUpList. returnBack
 * leaves the form, and also the contract picker when that picker was the screen before it.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.additional;

import androidx.fragment.app.FragmentManager;

import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the forms that add something (a key, a phone) to the contracts chosen before: it reads
 * the chosen contract ids, shows their numbers through setUpList, and leaves the screen.
 */
public class AddingFormFragment extends AbstractFragment {
    private static final String TAG = "AddingFormFragment";
    protected ArrayList<String> selectedContracts;

    protected void readContracts() {
        // The ids come from the arguments only while the field is still null, so a list set
        // earlier is kept.
        if (selectedContracts == null && getArguments() != null)
            selectedContracts = getArguments().getStringArrayList("KEY_LIST_CONTRACT_ID");
        // The map runs after observeOn, so each Realm lookup runs on the main thread; toList
        // delivers one list in id order, or the error is logged instead.
        if (selectedContracts != null)
            Observable.fromIterable(selectedContracts)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(contractId -> RealmHelper
                            .getContractById(getContext(), contractId).getNumber())
                    .toList()
                    .subscribe(this::setUpList, e -> Utils.err(TAG, "error by getting numbers", e));
    }

    /**
     * Does nothing here; subclasses override it to show the numbers.
     */
    protected void setUpList(List<Long> codes) {
    }

    public void returnBack() {
        final int pos = getMainActivity().getSupportFragmentManager().getBackStackEntryCount() - 1;
        // With an empty back stack, pos is -1 and two back presses are made.
        if(pos >= 0) {
            // The entry under the top one, at pos - 1, is the screen shown before this form.
            final FragmentManager.BackStackEntry backEntry = pos > 0
                    ? getMainActivity().getSupportFragmentManager().getBackStackEntryAt(pos - 1) : null;
            if (backEntry != null && SelectContractFragment.class.getSimpleName().equals(backEntry.getName()))
                stupidlyGoBack();
            else
                getMainActivity().onBackPressed();
        }
        else stupidlyGoBack();
    }

    private void stupidlyGoBack() {
        getMainActivity().onBackPressed();
        getMainActivity().onBackPressed();
    }

    public void setUpToolbar() {
        getMainActivity().setSubTitle(null);
        getMainActivity().showBackArrow(true);
    }

    public void setUpFloatingButton() {
        getMainActivity().hideFab();
    }
}
