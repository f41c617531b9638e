/*
 * Callback that lets a screen fill a row's typed binding with the item at a position.
 */
package ru.dordedor.domofon.prodomofon.ui.universalRVAdapter;

import androidx.databinding.ViewDataBinding;

public interface BindingListener <T , LayoutBinding extends ViewDataBinding>{
    void onBindItem(LayoutBinding binding, int pos, T object);
}
