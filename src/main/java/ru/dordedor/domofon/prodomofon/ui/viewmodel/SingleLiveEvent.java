package ru.dordedor.domofon.prodomofon.ui.viewmodel;

/**
 * The app's name for the shared one-shot LiveData (dev.zero.application.opendoor.SingleLiveEvent),
 * used by the view models of this package and MainActivity.
 */
public class SingleLiveEvent<T> extends dev.zero.application.opendoor.SingleLiveEvent<T> {
}
