/*
 * Runs a home-screen widget that opens a door, or a barrier gate once one is reported for the
 * widget's contract, with a single tap. Most state changes travel as broadcasts back to this same
 * provider. Click PendingIntents, the static updateWidgetsWhen... helpers and the network
 * callbacks all send an action with the widget id in KEY_ID. onReceive maps that action to a
 * set... method, which rebuilds the RemoteViews and pushes them to AppWidgetManager. Apartment and
 * contract are read per widget from Config, and after a successful open a 3-second Timer sends the
 * action that restores the idle look.
 */
package dev.zero.application.opendoor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dev.zero.application.Config;
import dev.zero.application.PendingIntentCompat;
import dev.zero.application.R;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.common.RestClient;

import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Реализация виджета
 */

public class DomofonWidgetProvider extends AppWidgetProvider {

    // компонент для запроса на открытие двери или открытие шлагбаума
    private RestClient restClient;

    // подписка на последний запрос открытия двери / шлагбаума
    private Disposable dp;

    /**
     * Called with a batch of ids; super runs first and then each widget is redrawn individually.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Utils.p("WIDGET_PROVIDER", "onUpdate()");
        // Each id goes back to the closed-door state with the door click bound, so a widget that
        // showed the gates icon reverts to the door look on a system update.
        for (int id : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, id);
        }
    }

    /**
     * Обновление виджета: отображается апартамент и состояние "дверь закрыта".
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId) {
        // Static so it needs no provider instance. It builds a fresh RemoteViews and sends it
        // whole, so any earlier progress, opened or gates state is fully replaced.
        Utils.p("WIDGET_PROVIDER", "updateAppWidget() # appWidgetId: " + appWidgetId);
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_layout);
        // отображается пока только апартамент. Тут же его и устанавливаю
        String apt = Config.getApartment(context, appWidgetId);
        // The apartment string is looked up in Config by widget id; it is the only text the widget
        // shows.
        views.setTextViewText(R.id.contract_apt, apt);
        // The returned views are ignored because setStateClosed mutates and returns this same
        // object; besides colours and icon it binds the tap to ACTION_OPEN_DOOR for this id.
        setStateClosed(views, context, appWidgetId);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Receives both this provider's own actions and the standard widget broadcasts. The latter
     * match no case, get null views and reach super.onReceive, which dispatches them to onUpdate,
     * onDeleted and the other callbacks. On every path super.onReceive runs exactly once.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.p("WIDGET_PROVIDER", "onReceive() # action: " + intent.getAction());
        String action = intent.getAction();
        if (action != null) {
            // -1 is the "no widget" sentinel used when KEY_ID is absent; with it the branch may
            // still run, but the update below is skipped.
            int appWidgetId = intent.getIntExtra("KEY_ID", -1);
            Utils.p("WIDGET_PROVIDER", "onReceive() # widgetID: " + appWidgetId);
            // A fresh RemoteViews with the apartment text is prepared before the switch; each
            // set... method adds visibility, icon, colour, background and click target on top of
            // it.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);
            views.setTextViewText(R.id.contract_apt, Config.getApartment(context, appWidgetId));
            switch (action) {
                // Sent by updateWidgetsWhenGatesLost, by a failed or non-success door request, and
                // by the 3-second timer after a successful one.
                case "ru.dordedor.domofon.prodomofon.ACTION_DOOR_CLOSED": {
                    views = setStateClosed(views, context, appWidgetId);
                    break;
                }
                // Sent only from tryOpenDoor when the response type is "success".
                case "ru.dordedor.domofon.prodomofon.ACTION_DOOR_OPENED": {
                    views = setStateOpened(views, context, appWidgetId);
                    break;
                }
                // Sent from openGates on success; the tap then does nothing until the timer sends
                // ACTION_GATES_ENABLED.
                case "ru.dordedor.domofon.prodomofon.ACTION_GATES_OPENED": {
                    views = setGatesOpened(views, context, appWidgetId);
                    break;
                }
                case "ru.dordedor.domofon.prodomofon.ACTION_GATES_ENABLED": {
                    // A missing extra reads as 0, which matches only a widget whose stored
                    // contract is also 0.
                    long contractNumber = intent.getLongExtra("KEY_CONTRACT", 0);
                    long widgetContract = Config.getContract(context, appWidgetId);
                    // шлагбаум показывается только для виджета с тем же контрактом
                    if (contractNumber == widgetContract) {
                        String gatesMac = intent.getStringExtra("KEY_MAC");
                        views = setGatesEnabled(views, context, appWidgetId, gatesMac);
                    } else {
                        views = null;
                    }
                    break;
                }
                case "ru.dordedor.domofon.prodomofon.ACTION_OPEN_DOOR": {

                    // Without a connection, or for an id that is -1 or no longer bound to this
                    // provider, nothing changes and the widget keeps its clickable closed state so
                    // the user can tap again.
                    if (!Utils.checkConnection(context) || !isOwnWidget(context, appWidgetId)) {
                        views = null;
                        break;
                    }

                    // контракт берётся из настроек самого виджета
                    long contractNumber = Config.getContract(context, appWidgetId);
                    // Counts the entry panels stored in Realm for this contract; the count decides
                    // between a direct request and a choice dialog.
                    int panelsSize = RealmHelper.getContractPanelsSizeByNumber(context, contractNumber);
                    Utils.p("WIDGET_PROVIDER", "panels count: " + panelsSize);

                    // если панелей больше одной, открывается диалог со списком входов
                    if (panelsSize > 1) {
                        // With 3 panels the user picks the entrance in DoorListDialogActivity and
                        // the widget itself stays unchanged; with 0 or 1 the code falls through to
                        // the direct request.
                        Intent openDialog = DoorListDialogActivity.createIntent(context, contractNumber);
                        context.startActivity(openDialog);
                        views = null;
                        break;
                    }
                    // Shows the spinner and replaces the tap with a no-op, so repeated taps cannot
                    // start a second request; the result arrives later as another broadcast.
                    views = setStateProgress(views, context, appWidgetId);
                    tryOpenDoor(context, contractNumber, appWidgetId);
                    break;
                }
                case "ru.dordedor.domofon.prodomofon.ACTION_OPEN_GATES": {

                    // The same connection and ownership guard as for the door.
                    if (!Utils.checkConnection(context) || !isOwnWidget(context, appWidgetId)) {
                        views = null;
                        break;
                    }
                    views = setStateProgress(views, context, appWidgetId);
                    // The MAC comes from the tap intent that setClickForGatesIntent built; the
                    // contract is read again from Config for this widget.
                    openGates(context, appWidgetId, Config.getContract(context, appWidgetId),
                            intent.getStringExtra("KEY_MAC"));
                    break;
                }
                // Standard widget broadcasts and any unknown action land here and are left to
                // super.onReceive.
                default: {
                    views = null;
                    break;
                }
            }

            // The widget is only redrawn when a branch produced views and the id is real.
            if (views == null || appWidgetId == -1) {
                super.onReceive(context, intent);
                return;
            }

            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
        } else {
            // A null action comes from the no-op click set by setEmptyIntent; it is only logged
            // and super.onReceive still runs below.
            Utils.p("WIDGET_PROVIDER", "onReceive() # NO ACTION");
        }
        super.onReceive(context, intent);
    }

    /**
     * Проверка, что идентификатор принадлежит существующему виджету этого провайдера
     */
    private static boolean isOwnWidget(Context context, int appWidgetId) {
        // -1 means KEY_ID was missing, so no widget can match.
        if (appWidgetId == -1) {
            return false;
        }
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        // Only ids currently bound to this provider count; a tap from a PendingIntent of a removed
        // widget carries an id not in this array and yields false.
        int[] ids = wm.getAppWidgetIds(new ComponentName(context, DomofonWidgetProvider.class));
        for (int id : ids) {
            if (id == appWidgetId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        // Only logs the old and new id arrays; nothing else happens on restore.
        Utils.p("WIDGET_PROVIDER", "onRestored() # oldWidgetIds: " + Arrays.toString(oldWidgetIds) + " newWidgetIds: " + Arrays.toString(newWidgetIds));
    }

    /**
     * When the user removes a widget, delete the preference associated with it.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Utils.p("WIDGET_PROVIDER", "onDeleted() № appWidgetIds: " + Arrays.toString(appWidgetIds));
        for (int appWidgetId : appWidgetIds) {
            // Config's entry for each removed id is deleted, one call per id.
            Config.deleteTitlePref(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Only logs; nothing is set up when the first widget is added.
        Utils.p("WIDGET_PROVIDER", "onEnabled()");
    }

    @Override
    public void onDisabled(Context context) {
        // Only logs; nothing is released when the last widget is removed.
        Utils.p("WIDGET_PROVIDER", "onDisabled()");
    }


    /**
     * Всевозномжные стейты для открывания двери / шлагбаумов / состояния крутишки (progressbar)
     */
    private RemoteViews setStateProgress(RemoteViews views, Context context, int appWidgetId) {
        // Busy state shown while a door or gates request is running.
        Utils.p("WIDGET_PROVIDER", "setStateProgress() # appWidgetId: " + appWidgetId);
        // The tap is replaced first so the widget is inert while the spinner shows.
        views = setEmptyIntent(views, context, R.id.widget_container);


        // The setProgressBar call below uses max 0, progress 0 and indeterminate true, giving a
        // spinning indicator with no value.
        int progressBarId = R.id.progressbar;
        // крутишка
        views.setProgressBar(progressBarId, 0, 0, true);
        views.setViewVisibility(progressBarId, View.VISIBLE);
        // Apartment text and lock icon are hidden so only the spinner is visible.
        views.setViewVisibility(R.id.contract_apt, View.GONE);
        views.setViewVisibility(R.id.lock_icon, View.GONE);
        return views;
    }

    /**
     * Дверь открыта: зелёный фон, клик по виджету ничего не делает
     */
    private RemoteViews setStateOpened(RemoteViews views, Context context, int appWidgetId) {
        // Door-open look, kept until the timer in tryOpenDoor sends ACTION_DOOR_CLOSED.
        Utils.p("WIDGET_PROVIDER", "setStateOpened() # appWidgetId: " + appWidgetId);

        // A no-op tap while the door shows as open; setStateClosed later rebinds the real click.
        views = setEmptyIntent(views, context, R.id.widget_container);

        views.setViewVisibility(R.id.progressbar, View.GONE);
        int aptTextViewId = R.id.contract_apt;
        views.setViewVisibility(aptTextViewId, View.VISIBLE);
        int lockIconId = R.id.lock_icon;
        views.setViewVisibility(lockIconId, View.VISIBLE);
        // Green open-lock icon, primary-coloured text and green background mark success.
        views.setImageViewResource(lockIconId, R.drawable.opened_lock_green);
        views.setTextColor(aptTextViewId, Utils.getColor(context, R.color.colorPrimary));
        views.setInt(R.id.widget_container, "setBackgroundResource", R.drawable.widget_bg_green);
        return views;
    }

    /**
     * Дверь закрыта
     */
    private static RemoteViews setStateClosed(RemoteViews views, Context context, int appWidgetId) {
        // Idle door state: red lock, accent-coloured text, red background and a tap that opens the
        // door.
        Utils.p("WIDGET_PROVIDER", "setStateClosed() # appWidgetId: " + appWidgetId);

        // The click is bound before the visual changes; it posts ACTION_OPEN_DOOR with this
        // widget's id.
        views = setClickForDoorIntent(views, context, R.id.widget_container, appWidgetId);
        views.setViewVisibility(R.id.progressbar, View.GONE);
        int aptTextViewId = R.id.contract_apt;
        views.setViewVisibility(aptTextViewId, View.VISIBLE);
        int lockIconId = R.id.lock_icon;
        views.setViewVisibility(lockIconId, View.VISIBLE);
        views.setImageViewResource(lockIconId, R.drawable.closed_lock_red);
        views.setTextColor(aptTextViewId, Utils.getColor(context, R.color.colorAccent));
        views.setInt(R.id.widget_container, "setBackgroundResource", R.drawable.widget_bg_red);
        return views;
    }

    /**
     * Установка интента, при клике на виджет под ассоциированной шлагбаум
     *
     * @param mac         мак-адрес шлагбаума
     * @param appWidgetId идентификатор виджета
     * @param viewId      идентификатор вью
     */
    private static RemoteViews setClickForGatesIntent(RemoteViews views, Context context, int viewId, int appWidgetId, String mac) {
        // Builds the tap that asks this provider to open the gates with the given MAC for this
        // widget.
        Utils.p("WIDGET_PROVIDER", "setClickForGatesIntent() # viewId: " + viewId + " appWidgetId: " + appWidgetId + " mac: " + mac);
        Intent openGates = new Intent(context, DomofonWidgetProvider.class);
        openGates.setAction("ru.dordedor.domofon.prodomofon.ACTION_OPEN_GATES");
        // KEY_ID and KEY_MAC are what the ACTION_OPEN_GATES branch reads; the contract there comes
        // from Config.
        openGates.putExtra("KEY_ID", appWidgetId);
        openGates.putExtra("KEY_MAC", mac);
        long contractNumber = Config.getContract(context, appWidgetId);
        openGates.putExtra("KEY_CONTRACT", contractNumber);
        // The widget id is the request code. PendingIntents with the same action and component are
        // told apart only by request code, so each widget keeps its own extras, and
        // FLAG_UPDATE_CURRENT refreshes them on rebinding.
        views.setOnClickPendingIntent(viewId,
                PendingIntentCompat.getBroadcast(context, appWidgetId, openGates, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    /**
     * Установка интента, для виджета для открытия двери.
     *
     * @param viewId       ид вью
     * @param appWidgetId  ид виджета
     */
    private static RemoteViews setClickForDoorIntent(RemoteViews views, Context context, int viewId, int appWidgetId) {
        // Builds the tap that asks this provider to open the door for this widget.
        Utils.p("WIDGET_PROVIDER", "setClickForDoorIntent() # viewId: " + viewId + " appWidgetId: " + appWidgetId);
        Intent openDoor = new Intent(context, DomofonWidgetProvider.class);
        openDoor.setAction("ru.dordedor.domofon.prodomofon.ACTION_OPEN_DOOR");
        openDoor.putExtra("KEY_ID", appWidgetId);
        long contractNumber = Config.getContract(context, appWidgetId);
        openDoor.putExtra("KEY_CONTRACT", contractNumber);
        // As with the gates tap, the widget id as request code keeps one PendingIntent per widget;
        // the different action keeps it separate from that widget's gates PendingIntent.
        views.setOnClickPendingIntent(viewId,
                PendingIntentCompat.getBroadcast(context, appWidgetId, openDoor, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    /**
     * Установка интента, ничего не делающего по клику (например, пока крутится крутишка
     * или дверь / шлагбаум уже открыты).
     */
    private RemoteViews setEmptyIntent(RemoteViews views, Context context, int viewId) {
        // Binds a tap that still reaches this provider but carries no action and no extras, so
        // onReceive only logs it.
        Utils.p("WIDGET_PROVIDER", "setEmptyIntent() # viewId: " + viewId);
        // One shared PendingIntent with request code 0 is used for every widget because it carries
        // nothing widget-specific.
        int empty = 0;
        Intent openDoor = new Intent(context, DomofonWidgetProvider.class);
        views.setOnClickPendingIntent(viewId,
                PendingIntentCompat.getBroadcast(context, empty, openDoor, 0));
        return views;
    }

    /**
     * Установка вью для случая, когда шлагбаум с ассоциированным контрактом появился
     */
    private RemoteViews setGatesEnabled(RemoteViews views, Context context, int appWidgetId, String macFromExtra) {
        // Gates-ready look, shown only for widgets whose contract matched the broadcast.
        Utils.p("WIDGET_PROVIDER", "setGatesEnabled() # appWidgetId: " + appWidgetId + " mac: " + macFromExtra);
        // The tap now sends ACTION_OPEN_GATES with this MAC instead of opening the door.
        views = setClickForGatesIntent(views, context, R.id.widget_container, appWidgetId, macFromExtra);
        views.setViewVisibility(R.id.progressbar, View.GONE);
        int aptTextViewId = R.id.contract_apt;
        // The apartment text is hidden and the lock slot shows the closed parking icon on the red
        // background.
        views.setViewVisibility(aptTextViewId, View.GONE);
        int lockIconId = R.id.lock_icon;
        views.setViewVisibility(lockIconId, View.VISIBLE);
        views.setImageViewResource(lockIconId, R.drawable.ic_parking_closed);
        views.setTextColor(aptTextViewId, Utils.getColor(context, R.color.colorAccent));
        views.setInt(R.id.widget_container, "setBackgroundResource", R.drawable.widget_bg_red);
        return views;
    }


    /**
     * Установка вью для случая, когда шлагбаум открыт
     */
    private RemoteViews setGatesOpened(RemoteViews views, Context context, int appWidgetId) {
        // Gates-open look, kept until the timer in openGates sends ACTION_GATES_ENABLED again.
        Utils.p("WIDGET_PROVIDER", "setGatesOpened() # appWidgetId: " + appWidgetId);

        // A no-op tap while the gates show as open.
        views = setEmptyIntent(views, context, R.id.widget_container);

        views.setViewVisibility(R.id.progressbar, View.GONE);
        int aptTextViewId = R.id.contract_apt;
        views.setViewVisibility(aptTextViewId, View.GONE);
        int lockIconId = R.id.lock_icon;
        views.setViewVisibility(lockIconId, View.VISIBLE);
        // Open parking icon on the green background.
        views.setImageViewResource(lockIconId, R.drawable.ic_parking_opened);
        views.setTextColor(aptTextViewId, Utils.getColor(context, R.color.colorPrimary));
        views.setInt(R.id.widget_container, "setBackgroundResource", R.drawable.widget_bg_green);
        return views;
    }

    /**
     * Обновить виджеты, когда обнаружен шлагбаум у контракта
     */
    public static void updateWidgetsWhenGatesFounded(Context context, long contractFromExtra, String macFromExtra) {
        Utils.p("WIDGET_PROVIDER", "updateWidgetsWhenGatesFounded() # contractId: " + contractFromExtra + " deviceMac: " + macFromExtra);
        // получаем все id существующих в настоящий момент виджетов
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, DomofonWidgetProvider.class);
        // All widgets of this provider are notified; the contract filtering happens per widget in
        // onReceive.
        int ids[] = wm.getAppWidgetIds(thisWidget);
        // One broadcast per widget, each carrying its own id along with the shared contract and
        // MAC.
        for (int appWidgetId : ids) {
            Intent openGates = new Intent(context, DomofonWidgetProvider.class);
            openGates.putExtra("KEY_ID", appWidgetId);
            openGates.putExtra("KEY_CONTRACT", contractFromExtra);
            openGates.putExtra("KEY_MAC", macFromExtra);
            openGates.setAction("ru.dordedor.domofon.prodomofon.ACTION_GATES_ENABLED");
            context.sendBroadcast(openGates);
        }
    }

    /**
     * Шлагуабум (или контракт, ассоциированный с ним) пропал: все виджеты возвращаются в состояние "дверь закрыта"
     */
    public static void updateWidgetsWhenGatesLost(Context context) {
        Utils.p("WIDGET_PROVIDER", "updateWidgetsWhenGatesLost()");
        // получаем все id существующих в настоящий момент виджетов
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, DomofonWidgetProvider.class);
        // Unlike the found case there is no contract filter: every widget is reset to the
        // closed-door state.
        int ids[] = wm.getAppWidgetIds(thisWidget);
        for (int appWidgetId : ids) {
            Intent openDoor = new Intent(context, DomofonWidgetProvider.class);
            openDoor.putExtra("KEY_ID", appWidgetId);
            openDoor.setAction("ru.dordedor.domofon.prodomofon.ACTION_DOOR_CLOSED");
            context.sendBroadcast(openDoor);
        }
    }

    /**
     * Получить рестклиент
     */
    private RestClient getRestClient(Context context) {
        Utils.p("WIDGET_PROVIDER", "getRestClient()");
        // Created lazily on the first request made through this provider instance and reused after
        // that.
        if (restClient == null) {
            // The SIP setting is read only when the client is created.
            boolean sip = Utils.isSipEnabled(context);
            restClient = new RestClient(sip);
            Utils.p("WIDGET_PROVIDER", "RestClient was created");
        }
        return restClient;
    }

    /**
     * Попытка открыть дверь
     *
     * @param context
     * @param appWidgetId
     */
    private void tryOpenDoor(Context context, long contractNumber, int appWidgetId) {
        Utils.p("WIDGET_PROVIDER", "tryOpenDoor() # contractNumber: " + contractNumber + " appWidgetId: " + appWidgetId);
        // The toast is shown straight away; the callbacks below use showToastInNewThread.
        Utils.showToast(context, R.string.connecting_with_door);

        // интент для смены состояния виджета по результату запроса
        Intent intentToWidget = new Intent(context, DomofonWidgetProvider.class);
        // This single intent is reused by every callback below; its action is set just before each
        // send, which decides the state onReceive draws.
        intentToWidget.putExtra("KEY_ID", appWidgetId);
        intentToWidget.putExtra("KEY_CONTRACT", contractNumber);

        // The subscription is kept in dp as the latest request; the outcome reaches the widget
        // only through the broadcasts below.
        dp = getRestClient(context).openDoor(contractNumber)
                .doOnError((throwable) -> {
                    Utils.p("WIDGET_PROVIDER", "tryOpenDoor() # doOnError: " + throwable.getMessage());
                    // On error the widget goes back to the closed state, which rebinds the door
                    // tap.
                    intentToWidget.setAction("ru.dordedor.domofon.prodomofon.ACTION_DOOR_CLOSED");
                    context.sendBroadcast(intentToWidget);
                })
                .subscribe((response) -> {
                            Utils.p("WIDGET_PROVIDER", "tryOpenDoor() # ACCEPT");
                            // Only the exact type "success" counts as opened; any other type goes
                            // to the else branch.
                            if (response.getType().equals("success")) {
                                Utils.p("WIDGET_PROVIDER", "tryOpenDoor() # SUCCESS");
                                intentToWidget.setAction("ru.dordedor.domofon.prodomofon.ACTION_DOOR_OPENED");
                                context.sendBroadcast(intentToWidget);
                                // The green state is sent first, then the user is told to go in.
                                Utils.showToastInNewThread(context, R.string.door_opeden_go_in);

                                // постановка таймера, чтоб виджет вернулся в закрытое состояние
                                Timer timer = new Timer();
                                // Tap at time t, success response at t+x, closed state and "door
                                // closed" toast at t+x+3000 ms.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        Utils.p("WIDGET_PROVIDER", "tryOpenDoor() # timer stop");
                                        intentToWidget.setAction("ru.dordedor.domofon.prodomofon.ACTION_DOOR_CLOSED");
                                        context.sendBroadcast(intentToWidget);
                                        Utils.showToastInNewThread(context, R.string.door_closed);
                                        // Cancelling inside the task lets the Timer thread end
                                        // after its single run.
                                        timer.cancel();
                                    }
                                }, 3000L); // 3 sec
                            } else {
                                // запрос на открывание двери прошел, но ответ не успешный
                                Utils.p("WIDGET_PROVIDER", "tryOpenDoor() # NOT SUCCESS");
                                intentToWidget.setAction("ru.dordedor.domofon.prodomofon.ACTION_DOOR_CLOSED");
                                context.sendBroadcast(intentToWidget);
                                // The server's message is placed into the error string, and the
                                // widget becomes tappable again.
                                Utils.showToastInNewThread(context, Utils.format(context, R.string.open_door_error_message, response.getMessage()));
                            }

                        }, (throwable) -> {
                            Utils.p("WIDGET_PROVIDER", "tryOpenDoor() # THROWABLE: " + throwable.getMessage());
                            // The error toast text comes from Utils.getMessageFromThrowable for
                            // this throwable.
                            Utils.showToastInNewThread(context, Utils.format(context, R.string.open_door_error_message, Utils.getMessageFromThrowable(context, throwable)));
                            intentToWidget.setAction("ru.dordedor.domofon.prodomofon.ACTION_DOOR_CLOSED");
                            context.sendBroadcast(intentToWidget);
                        }
                );
    }

    /**
     * Открыть шлагбаум
     *
     * @param context
     * @param appWidgetId
     * @param gatesMac    мак-адрес шлагбаума
     */
    private void openGates(Context context, int appWidgetId, long contract, String gatesMac) {
        Utils.p("WIDGET_PROVIDER", "openGates() # contractNumber: " + contract + " appWidgetId: " + appWidgetId + " mac: " + gatesMac);
        // The toast is shown straight away; the callbacks below use showToastInNewThread.
        Utils.showToast(context, R.string.connecting_with_gates);

        // интент для смены состояния виджета по результату запроса
        Intent intentToWidget = new Intent(context, DomofonWidgetProvider.class);
        intentToWidget.putExtra("KEY_ID", appWidgetId);
        // MAC and contract ride along so the ACTION_GATES_ENABLED branch passes its contract check
        // (the contract was read from Config for this widget) and rebinds the tap to the same MAC.
        intentToWidget.putExtra("KEY_MAC", gatesMac);
        intentToWidget.putExtra("KEY_CONTRACT", contract);

        // The subscription replaces dp; the outcome reaches the widget only through the broadcasts
        // below.
        dp = getRestClient(context).openGates(contract, gatesMac)
                .doOnError((throwable) -> {
                    Utils.p("WIDGET_PROVIDER", "openGates() # doOnError: " + throwable.getMessage());
                    // On error the widget returns to the gates-ready state, not to the door state.
                    intentToWidget.setAction("ru.dordedor.domofon.prodomofon.ACTION_GATES_ENABLED");
                    context.sendBroadcast(intentToWidget);
                })
                .subscribe((response) -> {
                            Utils.p("WIDGET_PROVIDER", "openGates() # ACCEPT");
                            if (response.getType().equals("success")) {
                                Utils.p("WIDGET_PROVIDER", "openGates() # SUCCESS");
                                // Green gates-open state, with the tap made inert.
                                intentToWidget.setAction("ru.dordedor.domofon.prodomofon.ACTION_GATES_OPENED");
                                context.sendBroadcast(intentToWidget);
                                Utils.showToastInNewThread(context, R.string.gates_opeden_go_in);

                                // постановка таймера, чтоб виджет вернулся в исходное состояние
                                Timer timer = new Timer();
                                // After 3000 ms the gates-ready state and its open tap come back.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        Utils.p("WIDGET_PROVIDER", "openGates() # timer stop");
                                        intentToWidget.setAction("ru.dordedor.domofon.prodomofon.ACTION_GATES_ENABLED");
                                        context.sendBroadcast(intentToWidget);
                                        Utils.showToastInNewThread(context, R.string.gates_closed);
                                        // Cancelling inside the task lets the Timer thread end
                                        // after its single run.
                                        timer.cancel();
                                    }
                                }, 3000L); // 3 sec
                            } else {
                                // запрос на открывание шлагбаума прошел, но ответ не успешный
                                Utils.p("WIDGET_PROVIDER", "openGates() # NOT SUCCESS");
                                // A non-success response also returns to the gates-ready state, so
                                // the user can retry.
                                intentToWidget.setAction("ru.dordedor.domofon.prodomofon.ACTION_GATES_ENABLED");
                                context.sendBroadcast(intentToWidget);
                                Utils.showToastInNewThread(context, Utils.format(context, R.string.open_gates_error_message, response.getMessage()));
                            }

                        }, (throwable) -> {
                            Utils.p("WIDGET_PROVIDER", "openGates() # THROWABLE: " + throwable.getMessage());
                            // The error toast text comes from Utils.getMessageFromThrowable, then
                            // the gates-ready state is restored.
                            Utils.showToastInNewThread(context, Utils.format(context, R.string.open_gates_error_message, Utils.getMessageFromThrowable(context, throwable)));
                            intentToWidget.setAction("ru.dordedor.domofon.prodomofon.ACTION_GATES_ENABLED");
                            context.sendBroadcast(intentToWidget);
                        }
                );
    }

}
