/*
 * Wraps a contract's key collection for binding and decides whether the pen is visible.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel;

import dev.zero.application.network.models.ContractsKeys;

import io.realm.RealmObject;

public class ContractsKeysVM extends BaseViewModel {

    public ContractsKeysVM(RealmObject data) {
        super(data);
    }

    public ContractsKeys getContractsKeys() {
        ContractsKeys res = (ContractsKeys) super.getData();
        // Returns null once the Realm object is no longer valid.
        return !res.isValid() ? null : res;
    }

    public boolean getPenVisibility() {
        if (getContractsKeys() == null)
            return false;
        if (getContractsKeys().getKeys() == null || getContractsKeys().getKeys().size() == 0)
            return false;
        // Only the first key decides: the pen shows when that key hides its checkbox.
        return !getContractsKeys().getKeys().first().isShowCheckBox();
    }
}
