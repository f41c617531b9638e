/*
 * Configures a door widget being placed. It fills a spinner with the readable addresses of stored
 * contracts. On confirm it looks up the contract with the chosen address, saves its number and
 * flat for this widget ID, refreshes the widget, and returns RESULT_OK with that ID. The result
 * defaults to canceled, and the activity finishes at once if the launching intent has no valid
 * widget ID. The address list is observed on the main thread and disposed in onStop.
 */
package ru.dordedor.domofon.prodomofon.ui.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import dev.zero.application.AnyExtKt;
import dev.zero.application.Config;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.models.Contract;
import dev.zero.application.opendoor.DomofonWidgetProvider;
import dev.zero.io.DialogManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.realm.RealmResults;

import java.util.ArrayList;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.databinding.ActivityWidgetConfigureBinding;

/**
 * The configuration screen for the {@link DomofonWidgetProvider AppWidget} DomofonWidgetProvider.
 */
public class DomofonWidgetConfigureActivity extends AppCompatActivity {

    /**
     * Subscription that feeds the spinner and is disposed in onStop.
     */
    private Disposable addressesDisposable;
    /**
     * Stays invalid unless the launching intent supplies EXTRA_APPWIDGET_ID, and in that case
     * onCreate finishes the activity.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityWidgetConfigureBinding binding =
                DataBindingUtil.setContentView(this, R.layout.activity_widget_configure);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);
        AnyExtKt.setOrientation(this, Config.getLauncherRotationAngle());

        // Only loaded results pass the filter, so the spinner is never filled from a query that is
        // still loading.
        addressesDisposable = RealmHelper
                .getContractsAsFlowable(this)
                .filter(RealmResults::isLoaded)
                .map(contractList -> {
                    // Maps contracts to readable addresses in query order, so spinner positions
                    // follow the order of the contracts.
                    ArrayList<String> result = new ArrayList<>();
                    for(Contract c: contractList) {
                        result.add(c.getReadableAddress());
                    }
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    Utils.p("WIDGET_ACTIVITY", "apply() Contract list " + list.toString());

                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<>(this,
                                    android.R.layout.simple_spinner_dropdown_item,
                                    list);
                    adapter.setDropDownViewResource(android.R.layout.
                            simple_spinner_dropdown_item);
                    adapter.notifyDataSetChanged();
                    // A new adapter is set on each emission, so later changes to the stored
                    // contracts replace the whole list.
                    binding.contractSpinner.setAdapter(adapter);
                }, throwable -> {
                    Utils.err("WIDGET_ACTIVITY", "error get contracts", throwable);
                });

        binding.addButton.setOnClickListener(v -> {
            // An empty spinner has no selected item, so the error dialog is shown instead of
            // reading one.
            if(binding.contractSpinner.getCount() > 0) {
                // The lookup below matches on this text, so it must equal a contract's
                // getReadableAddress exactly.
                String address = binding.contractSpinner.getSelectedItem().toString();
                Activity context = DomofonWidgetConfigureActivity.this;

                        // take(1) uses only the first loaded snapshot, and flatMap then emits its
                        // contracts one at a time for matching.
                        RealmHelper.getContractsAsFlowable(DomofonWidgetConfigureActivity.this)
                        .filter(RealmResults::isLoaded)
                        .take(1)
                        .flatMap(Flowable::fromIterable)
                        .filter(contract -> {
                            String readable = contract.getReadableAddress();
                            return readable.equals(address);
                        })
                        .subscribe(contract -> {
                            // mAppWidgetId is read at click time, so it holds the value taken from
                            // the intent extras later in onCreate.
                            Config.saveWidgetData(context, mAppWidgetId, contract.getNumber(),
                                    contract.getFlat());
                            DomofonWidgetProvider.updateAppWidget(context,
                                    AppWidgetManager.getInstance(context),
                                    mAppWidgetId);

                            // Make sure we pass back the original appWidgetId
                            Intent resultValue = new Intent();
                            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                            // Replaces the RESULT_CANCELED set in onCreate, so the host keeps the
                            // widget.
                            setResult(RESULT_OK, resultValue);
                            finish();
                        });
            } else {
                DialogManager.Instance.showErrorDialog(this,
                        2132017372,
                        2132017368, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Closing the dialog leaves the result unchanged and keeps the
                                // activity open.
                                dialog.dismiss();
                            }
                        });
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key yields INVALID_APPWIDGET_ID, which triggers the finish below.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the address-list subscription is disposed here.
        if(addressesDisposable != null) {
            addressesDisposable.dispose();
        }
    }
}
