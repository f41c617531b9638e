/*
 * Shows key shops for one house from Realm and lets the user open a shop's retailer page or the
 * general one. The adapter is bound to an async Realm query of stored KeyShop rows, while onStart
 * and pull-to-refresh ask the REST service to load the shops for houseID. Replies arrive as
 * RestServiceEvent posts between onStart and onStop and toggle the placeholder. onDestroy deletes
 * every KeyShop row, so stored shops last only as long as this fragment.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.keys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.eventbus.RestServiceEvent;
import dev.zero.application.network.models.KeyShop;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.databinding.FragmentKeyShopsBinding;
import ru.dordedor.domofon.prodomofon.databinding.KeyShopItemBinding;
import ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.RealmRVBindingAdapter;

public class KeyShopsFragment extends Fragment {
    private static final String TAG = KeysFragment.class.getSimpleName();
    private FragmentKeyShopsBinding binding;
    /**
     * -1 means no house, and updateData then sends nothing.
     */
    private int houseID = -1;

    public static KeyShopsFragment newInstance(int houseID) {
        Bundle args = new Bundle();
        args.putInt("KEY_ID", houseID);
        KeyShopsFragment fragment = new KeyShopsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0, not -1, when the key is absent, so -1 remains only when neither
        // bundle is present.
        if (getArguments() != null) {
            this.houseID = getArguments().getInt("KEY_ID");
        } else if (savedInstanceState != null) {
            this.houseID = savedInstanceState.getInt("KEY_ID");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_key_shops, container, false);
        binding.refreshLayout.setColorSchemeColors(Utils.getColor(getContext(), R.color.colorPrimary));
        binding.refreshLayout.setOnRefreshListener(() -> updateData(KeyShopsFragment.this.houseID));

        binding.list.setLayoutManager(new LinearLayoutManager(getContext()));

        // The list content comes from the async Realm query, not from updateData, which only asks
        // the service to load shops.
        RealmRVBindingAdapter.createInstance(RealmHelper.getKeyShopsAsync(getContext()), true)
                .bindRecyclerView(binding.list, R.layout.key_shop_item)
                .bindWithVariable(28)
                .withCustomBinding((binding, position, shop) -> {
                    Utils.p("SHOP", "ServiceCompanyId(): " + shop.getPoint().getServiceCompanyId());
                    // The cost hint appears only for a non-null, non-zero service company id. The
                    // null check comes first, so the comparison with 0 never unboxes null.
                    if (shop.getPoint().getServiceCompanyId() != null &&
                            shop.getPoint().getServiceCompanyId() != 0) {
                        ((KeyShopItemBinding) binding).tvCostHint.setVisibility(View.VISIBLE);
                    } else {
                        ((KeyShopItemBinding) binding).tvCostHint.setVisibility(View.GONE);
                    }
                })
                .setOnItemClickListener((v, p, item) -> {
                    // A row opens the retailer page with the shop's point id as the store
                    // parameter; the bottom button opens the same page without one.
                    final String url = "https://shop.example/key-retailers.html?store=" + item.getPoint().getId();
                    Utils.openUri(v.getContext(), url);
                });
        binding.bottomActionBtn.setOnClickListener(v -> {
            final String url = "https://shop.example/key-retailers.html";
            Utils.openUri(v.getContext(), url);
        });
        return binding.getRoot();
    }

    private void updateData(int houseId) {
        // Turns off any spinner the pull gesture started, since there is no house to load.
        if (houseId == -1) {
            binding.refreshLayout.setRefreshing(false);
            return;
        }
        if (!binding.refreshLayout.isRefreshing()) {
            binding.refreshLayout.setRefreshing(true);
        }
        Utils.sendActionToRestService(getContext(), "dev.zero.io_package.Const.Service.ACTION_GET_KEY_SHOPS", "KEY_ID", houseId);
        // Sets the placeholder from the rows already stored, before the reply comes in.
        triggerUI(RealmHelper.getCount(getContext(), KeyShop.class) == 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        updateData(this.houseID);
    }

    @Subscribe
    public void onEvent(RestServiceEvent event) {
        Utils.p(TAG, "onEvent() " + event.getAction());
        // Any event ends the spinner, but only DATA_LOADED and ERROR recheck the placeholder.
        binding.refreshLayout.setRefreshing(false);
        if (event.getAction().equals(RestServiceEvent.Action.DATA_LOADED)) {
            triggerUI(RealmHelper.getCount(getContext(), KeyShop.class) == 0);
        } else if (event.getAction().equals(RestServiceEvent.Action.ERROR)) {
            triggerUI(RealmHelper.getCount(getContext(), KeyShop.class) == 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void triggerUI(boolean isEmpty) {
        binding.placeHolderTv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        binding.list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every stored shop on destroy, so the next instance starts with no rows until its
        // own load.
        RealmHelper.deleteAll(getContext(), KeyShop.class);
    }
}
