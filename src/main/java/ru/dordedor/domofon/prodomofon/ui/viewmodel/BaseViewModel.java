/*
 * Holds one model object behind a bindable view model; each subclass casts it to its own type.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel;

import androidx.databinding.BaseObservable;

public class BaseViewModel extends BaseObservable {

    private Object data;

    protected BaseViewModel(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
