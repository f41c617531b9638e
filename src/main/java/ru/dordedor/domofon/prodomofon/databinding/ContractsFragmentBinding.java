/*
 * Holds the three views of the contracts screen: a placeholder text, a swipe-to-refresh container
 * and a list. The fields are final and set once by the subclass constructor, and the binding
 * declares no data variables.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class ContractsFragmentBinding extends ViewDataBinding {

    /**
     * Each view is passed in already cast by the subclass from its mapped slot.
     */
    protected ContractsFragmentBinding(Object parentExtras, View root, int localeFieldCount
              , @NonNull TextView contractPlaceHolder

              , @NonNull SwipeRefreshLayout contractRefreshLayout

              , @NonNull RecyclerView list

                ) {
        super(parentExtras, root, localeFieldCount);
        this.contractPlaceHolder = contractPlaceHolder;
        this.contractRefreshLayout = contractRefreshLayout;
        this.list = list;
    }
        @NonNull
        public final TextView contractPlaceHolder;
        @NonNull
        public final SwipeRefreshLayout contractRefreshLayout;
        @NonNull
        public final RecyclerView list;
}
