/*
 * Static gateway to one local Realm database: every method opens a Realm through getInstance,
 * which reuses a configuration built once, and then queries or writes. Reads come in three forms:
 * synchronous findFirst or count calls that answer at once, findAllAsync results that fill in
 * later, and Flowables that emit again whenever matching rows change. Writes go through
 * executeTransactionAsync, so they return at once and finish on a background thread. Callers learn
 * that a write has finished only through the OnSuccess callbacks they pass. Many update methods
 * replace a whole model table instead of merging into it.
 */
package dev.zero.application;

import android.content.Context;

import dev.zero.application.network.models.AppBadges;
import dev.zero.application.network.models.AptRanges;
import dev.zero.application.network.models.BleScheduleItem;
import dev.zero.application.network.models.Calculation;
import dev.zero.application.network.models.CallHistory;
import dev.zero.application.network.models.Contract;
import dev.zero.application.network.models.ContractDevice;
import dev.zero.application.network.models.ContractInfo;
import dev.zero.application.network.models.ContractsKeys;
import dev.zero.application.network.models.HeadsetDevice;
import dev.zero.application.network.models.Key;
import dev.zero.application.network.models.KeyShop;
import dev.zero.application.network.models.Phone;
import dev.zero.application.network.models.ServiceRequest;
import dev.zero.application.network.models.SupportMessage;
import dev.zero.application.network.models.User;

import io.reactivex.Flowable;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public class RealmHelper {
    private static final String TAG = RealmHelper.class.getSimpleName();
    /**
     * Shared by all callers and built on the first getInstance, so every Realm opened here uses
     * the same file name, schema version and thread rules.
     */
    private static RealmConfiguration config;

    public static Realm getInstance(Context context) {
        // Runs before the null check on every call, because a RealmConfiguration can only be built
        // after Realm has been initialised with a context.
        Realm.init(context);
        if (config == null) {
            config = createConfig();
        }
        return Realm.getInstance(config);
    }

    /**
     * With schema version 3 and deleteRealmIfMigrationNeeded, any mismatch with the stored schema
     * deletes the database and starts it empty, so a model change discards cached data instead of
     * migrating it. UI-thread queries and writes are allowed, so the synchronous lookups below may
     * run on the main thread.
     */
    private static RealmConfiguration createConfig() {
        config = new RealmConfiguration.Builder()
                .schemaVersion(3)
                .name("ru.dordedor.domofon.prodomofon.realm")
                .deleteRealmIfMigrationNeeded()
                .allowQueriesOnUiThread(true)
                .allowWritesOnUiThread(true)
                .build();
        return config;
    }

    /**
     * Counts synchronously on the calling thread; an empty table gives 0.
     */
    public static <E extends RealmModel> long getCount(Context context, Class<E> clazz) {
        return getInstance(context).where(clazz).count();
    }

    /**
     * Clears every stored object of the class in the background. No callback is taken, so callers
     * cannot tell when the rows are gone.
     */
    public static <E extends RealmModel> void deleteAll(Context context, Class<E> clazz) {
        getInstance(context).executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(clazz);
            }
        });
    }

    /**
     * Deletes the user, contracts and service requests in one transaction, so all three go or none
     * does. Keys, phones, calculations and the other tables stay in place.
     */
    public static void deleteAllLocalData(Context context) {
        getInstance(context).executeTransactionAsync(realm -> {
            realm.delete(User.class);
            realm.delete(Contract.class);
            realm.delete(ServiceRequest.class);
        });
    }

    /**
     * copyToRealmOrUpdate matches on the primary key: a stored row with the same key is
     * overwritten, otherwise a new row is inserted. Failures are only printed.
     */
    public static void updateCallHistory(Context context, CallHistory callHistory, Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm ->
                        realm.copyToRealmOrUpdate(callHistory),
                onSuccess,
                Throwable::printStackTrace);
    }

    public static Flowable<RealmResults<BleScheduleItem>> getBleScheduleItemsFlowable(Context context) {
        // Starts with a background load, then emits the whole result set again whenever any
        // schedule item is added, changed or removed.
        return getBleScheduleItemsQuery(context).findAllAsync().asFlowable();
    }

    public static void insertBleScheduleItem(Context context, BleScheduleItem bleScheduleItem, final Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm -> {
            // The next id is read inside the same transaction that inserts, so two inserts cannot
            // get the same value. Example: stored ids 1, 2 and 5 give max 5 and new id 6; an empty
            // table gives a null max and id 1. The caller's own object receives the id.
            Number maxId = realm.where(BleScheduleItem.class).max("_id");
            bleScheduleItem.set_id(maxId != null ? maxId.longValue() + 1 : 1L);
            realm.copyToRealm(bleScheduleItem);
        }, onSuccess);
    }

    public static void updateBleScheduleItem(Context context, BleScheduleItem bleScheduleItem, final Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm -> {
            // Overwrites the stored item that has the same primary key, or inserts the item if no
            // such row exists.
            realm.copyToRealmOrUpdate(bleScheduleItem);
        }, onSuccess);
    }

    public static void deleteBleScheduleItem(Context context, BleScheduleItem bleScheduleItem, final Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm -> {
                    // Removes every row with this _id; if none matches, nothing is deleted and
                    // onSuccess still runs.
                    realm.where(BleScheduleItem.class)
                            .equalTo("_id", bleScheduleItem.get_id())
                            .findAll().deleteAllFromRealm();
                },
                onSuccess);
    }

    public static RealmResults<Contract> getContracts(Context context) {
        // Returns at once with results that stay empty until the background load completes; after
        // that they stay live.
        return getContractsQuery(context).findAllAsync();
    }

    public static boolean checkIfContractBelongToUserByNumber(Context context, long number) {
        // Requires a stored User, because getUserData returns null when there is none and getId
        // would then throw. The result is true only when a contract with this number also carries
        // that user's id.
        User user = getUserData(context);
        return getContractsQuery(context)
                .equalTo("number", number)
                .equalTo("userId", user.getId())
                .findFirst() != null;
    }

    public static Flowable<Contract> getContractByNumberAsFlowable(Context context, long number) {
        // Emits the first contract with this number, and emits again whenever it changes.
        return getContractsQuery(context)
                .equalTo("number", number)
                .findFirstAsync().asFlowable();
    }

    public static Contract getContractByNumber(Context context, long number) {
        // Synchronous; null when no contract has this number.
        return getContractsQuery(context)
                .equalTo("number", number)
                .findFirst();
    }

    public static int getContractPanelsSizeByNumber(Context context, long number) {
        // Sums the panels of every device in the contract. Example: devices with 3 panels, 2
        // panels and null panels give 5; an unknown number gives 0.
        int panelsSize = 0;
        Contract contract = getContractByNumber(context, number);
        if (contract == null) {
            return panelsSize;
        }
        for (ContractDevice contractDevice : contract.getDevices()) {
            if (contractDevice.getPanels() != null) {
                panelsSize += contractDevice.getPanels().size();
            }
        }
        return panelsSize;
    }

    public static Flowable<RealmResults<Contract>> getContractsForUserAsFlowable(Context context) {
        // Same precondition as checkIfContractBelongToUserByNumber: a stored User must exist, or
        // getId throws.
        User user = getUserData(context);
        return getContractsQuery(context)
                .equalTo("userId", user.getId())
                .findAllAsync().asFlowable();
    }

    public static Contract getContractById(Context context, String id) {
        return getContractsQuery(context)
                .equalTo("id", id)
                .findFirst();
    }

    public static Contract getContractByIdAsync(Context context, String id) {
        // Unlike getContractById, the returned object has not loaded yet; its fields become usable
        // only once isLoaded reports true.
        return getContractsQuery(context)
                .equalTo("id", id)
                .findFirstAsync();
    }

    public static Flowable<RealmResults<Contract>> getContractsAsFlowable(Context context) {
        return getContractsQuery(context).findAllAsync().asFlowable();
    }

    /**
     * These Flowable variants differ only in the field they filter on, and each re-emits whenever
     * a matching contract changes.
     */
    public static Flowable<RealmResults<Contract>> getContractsByNumberAsFlowable(Context context, long number) {
        return getContractsQuery(context)
                .equalTo("number", number)
                .findAllAsync().asFlowable();
    }

    public static Flowable<RealmResults<Contract>> getContractsByIdAsFlowable(Context context, String id) {
        return getContractsQuery(context)
                .equalTo("id", id)
                .findAllAsync().asFlowable();
    }

    public static Flowable<RealmResults<Contract>> getContractsByUserIdAsFlowable(Context context, String id) {
        return getContractsQuery(context)
                .equalTo("userId", id)
                .findAllAsync().asFlowable();
    }

    public static Flowable<Contract> getContractByIdAsFlowable(Context context, String id) {
        return getContractsQuery(context)
                .equalTo("id", id)
                .findFirstAsync().asFlowable();
    }

    /**
     * Base query for the contract lookups; each call opens a Realm on the current thread.
     */
    public static RealmQuery<Contract> getContractsQuery(Context context) {
        return getInstance(context).where(Contract.class);
    }

    public static RealmQuery<BleScheduleItem> getBleScheduleItemsQuery(Context context) {
        return getInstance(context).where(BleScheduleItem.class);
    }

    public static void updateContracts(Context context, List<Contract> contracts, final Realm.Transaction.OnSuccess onSuccess) {
        // Deleting and copying in one transaction makes the list the new full set: contracts
        // missing from it are removed, and an empty list clears the table. Readers never see the
        // table empty in between.
        getInstance(context).executeTransactionAsync(realm -> {
                    realm.delete(Contract.class);
                    realm.copyToRealmOrUpdate(contracts);
                },
                onSuccess);
    }

    /**
     * Same as the overload above, except that failures reach onError instead of going unreported.
     */
    public static void updateContracts(Context context, List<Contract> contracts, final Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
        getInstance(context).executeTransactionAsync(realm -> {
                    realm.delete(Contract.class);
                    realm.copyToRealmOrUpdate(contracts);
                },
                onSuccess, onError);
    }

    public static void updateContract(Context context, Contract contract, Realm.Transaction.OnSuccess onSuccess) {
        // Upserts one contract and leaves all the others untouched.
        getInstance(context).executeTransactionAsync(realm -> {
                    realm.copyToRealmOrUpdate(contract);
                },
                onSuccess);
    }

    public static boolean isSIPAvailable(Context context) {
        // True if any stored contract, for any user, has sipDevice set.
        return getInstance(context).where(Contract.class).equalTo("sipDevice", true).findFirst() != null;
    }

    public static void updateSipAllowed(Context context, String contractId, boolean isAllowed, Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm -> {
                    // An unknown id changes nothing, yet onSuccess still runs.
                    Contract contract = realm.where(Contract.class).equalTo("id", contractId).findFirst();
                    if (contract != null) {
                        contract.setSipAllowed(isAllowed);
                        realm.copyToRealmOrUpdate(contract);
                    }
                },
                onSuccess);
    }

    public static void updateUser(Context context, User user, Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm -> {
                    // Keys the badges by the user's id, the same key updateUserBadges looks them
                    // up by. This needs non-null badges and changes the caller's User object.
                    user.getBadges().setId(user.getId());
                    realm.insertOrUpdate(user);
                },
                onSuccess);
    }

    public static void updateUserBadges(Context context, AppBadges appBadges, Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm -> {
                    // Works on the first stored User; if there is none, nothing is saved but
                    // onSuccess still fires.
                    User user = realm.where(User.class).findFirst();
                    if (user != null) {
                        appBadges.setId(user.getId());
                        realm.insertOrUpdate(appBadges);
                        // Re-reads the saved badges so that the user links to the managed row, not
                        // to the unmanaged object passed in.
                        user.setBadges(realm.where(AppBadges.class).equalTo("id", user.getId()).findFirst());
                        realm.insertOrUpdate(user);
                    }
                },
                onSuccess);
    }

    public static User getUserData(Context context) {
        // Reads only the first User row; null when no user is stored.
        return getInstance(context).where(User.class).findFirst();
    }

    public static boolean getUserIsAdmin(Context context) {
        User user = getInstance(context).where(User.class).findFirst();
        return user != null && user.isAdmin();
    }

    public static Flowable<RealmResults<User>> getUserDataFlowable(Context context) {
        return getInstance(context).where(User.class).findAllAsync().asFlowable();
    }

    public static void updateServiceRequest(Context context, List<ServiceRequest> requests, Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm -> {
                    Utils.p(TAG, "updateServiceRequest");
                    // Replaces all stored service requests with this list. Errors are logged
                    // through Utils.err instead of being passed back.
                    realm.delete(ServiceRequest.class);
                    realm.copyToRealmOrUpdate(requests);
                },
                onSuccess,
                error -> Utils.err(TAG, error.getMessage(), error));
    }

    public static void updateServiceRequest(Context context, ServiceRequest request, Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm -> {
                    // Upserts one request without touching the others.
                    realm.copyToRealmOrUpdate(request);
                },
                onSuccess,
                error -> Utils.err(TAG, error.getMessage(), error));
    }

    public static RealmResults<ServiceRequest> getServiceRequestsByAddress(Context context, String address) {
        // Exact match on address; the largest created value comes first.
        return getInstance(context).where(ServiceRequest.class)
                .equalTo("address", address)
                .sort("created", Sort.DESCENDING)
                .findAllAsync();
    }

    public static void updateContractsKeys(Context context, List<ContractsKeys> contractsKeys, Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm -> {
                    realm.delete(ContractsKeys.class);
                    realm.copyToRealmOrUpdate(contractsKeys);
                },
                onSuccess);
    }

    public static RealmResults<ContractsKeys> getContractsKeys(Context context) {
        return getInstance(context).where(ContractsKeys.class).findAllAsync();
    }

    public static RealmResults<ContractsKeys> getContractsKeysByNumber(Context context, long number) {
        return getInstance(context).where(ContractsKeys.class)
                .equalTo("number", number).findAllAsync();
    }

    public static Key getKeysByCompositeID(Context context, String compositeId) {
        // Synchronous; null when no key has this composite id.
        return getKeysQuery(context).equalTo("compositeID", compositeId)
                .findFirst();
    }

    public static RealmResults<Key> getKeysByContractID(Context context, String contractId, boolean isRemoved) {
        return getKeysQuery(context).equalTo("contractId", contractId)
                .and()
                .equalTo("removed", isRemoved)
                .findAllAsync();
    }

    public static RealmQuery<Key> getKeysQuery(Context context) {
        return getInstance(context).where(Key.class);
    }

    public static void modifyKeys(Context context, boolean isEdit) {
        getInstance(context).executeTransactionAsync(realm -> {
            // Sets showCheckBox on every stored key to the same value; no callback is taken.
            RealmResults<Key> keys = realm.where(Key.class).findAll();
            if (keys.size() > 0) {
                for (Key key : keys) {
                    key.setShowCheckBox(isEdit);
                }
            }
            realm.insertOrUpdate(keys);
        });
    }

    public static void deleteKeys(Context context, List<String> compositeIds, Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm -> {
            // Looks up each id on its own. Unknown ids are skipped, and a duplicate id finds
            // nothing the second time, so it is skipped too.
            for (String compositeId : compositeIds) {
                Key key = realm.where(Key.class).equalTo("compositeID", compositeId).findFirst();
                if (key != null) {
                    key.deleteFromRealm();
                }
            }
        }, onSuccess);
    }

    public static void updateContractsInfo(Context context, ContractInfo contractInfo, Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm -> {
            // Clears all ContractInfo rows first, so only the last one saved is stored, and a
            // lookup by any other contract id then yields nothing.
            realm.delete(ContractInfo.class);
            realm.copyToRealmOrUpdate(contractInfo);
        }, onSuccess);
    }

    public static Flowable<RealmResults<ContractInfo>> getContractsInfo(Context context, String contractId) {
        return getInstance(context).where(ContractInfo.class)
                .equalTo("id", contractId)
                .findAllAsync().asFlowable();
    }

    public static void updateCalculations(Context context, List<Calculation> calculations, Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm -> {
                    // Replaces the calculations of every contract at once, not just those of one
                    // contract.
                    realm.delete(Calculation.class);
                    realm.copyToRealmOrUpdate(calculations);
                },
                onSuccess);
    }

    public static RealmResults<Calculation> getCalculations(Context context, String contractId) {
        // Filtered per contract, with the largest dtime first.
        return getInstance(context).where(Calculation.class)
                .equalTo("contractId", contractId)
                .sort("dtime", Sort.DESCENDING)
                .findAllAsync();
    }

    public static void updatePhones(Context context, List<Phone> phones, Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm -> {
            // Replaces all stored phones across all contracts.
            realm.delete(Phone.class);
            realm.copyToRealmOrUpdate(phones);
        }, onSuccess);
    }

    public static Flowable<RealmResults<Phone>> getPhonesByCompositeIDasFlowable(Context context, String compositeId) {
        return getInstance(context).where(Phone.class)
                .equalTo("compositeID", compositeId)
                .findAllAsync().asFlowable();
    }

    public static RealmResults<Phone> getPhonesByContract(Context context, String contractId) {
        return getInstance(context).where(Phone.class)
                .equalTo("contractId", contractId)
                .findAllAsync();
    }

    public static void savePhoneConfiguration(Context context, String compositeId, Phone phonechanges) {
        getInstance(context).executeTransactionAsync(realm -> {
            // Takes only useGSM, always and the schedules from phonechanges and ignores its other
            // fields. An unknown composite id changes nothing, and no callback is taken.
            Phone phone = realm.where(Phone.class).equalTo("compositeID", compositeId).findFirst();
            if (phone != null) {
                phone.setUseGSM(phonechanges.isUseGSM());
                phone.setAlways(phonechanges.isAlways());
                RealmList schedules = new RealmList<>();
                // Upserts the schedules, and a fresh list replaces the old one; earlier schedule
                // rows are unlinked from the phone, not deleted.
                schedules.addAll(realm.copyToRealmOrUpdate(phonechanges.getSchedules()));
                phone.setSchedules(schedules);
                realm.copyToRealmOrUpdate(phone);
            }
        });
    }

    public static void updateMessages(Context context, List<SupportMessage> messages, Realm.Transaction.OnSuccess onSuccess) {
        // Upserts without deleting, so messages build up and stored ones that are missing from the
        // list stay.
        getInstance(context).executeTransactionAsync(realm ->
                        realm.copyToRealmOrUpdate(messages),
                onSuccess);
    }

    public static RealmResults<SupportMessage> getMessages(Context context) {
        return getInstance(context).where(SupportMessage.class)
                .sort("dtime", Sort.ASCENDING)
                .findAllAsync();
    }

    public static AptRanges getAptRanges(Context context, String contractId) {
        // Synchronous; null when nothing is stored for this id.
        return getInstance(context).where(AptRanges.class)
                .equalTo("id", contractId)
                .findFirst();
    }

    public static void updateAptRanges(Context context, AptRanges aptRanges, Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm ->
                        realm.copyToRealmOrUpdate(aptRanges),
                onSuccess);
    }

    public static void updateKeyShops(Context context, List<KeyShop> keyShops, Realm.Transaction.OnSuccess onSuccess) {
        getInstance(context).executeTransactionAsync(realm -> {
                    realm.delete(KeyShop.class);
                    realm.copyToRealmOrUpdate(keyShops);
                },
                onSuccess);
    }

    public static RealmResults<KeyShop> getKeyShopsAsync(Context context) {
        return getInstance(context).where(KeyShop.class).findAllAsync();
    }

    public static <E extends RealmModel> void updateWithDeleting(Context context, List<E> list, final Realm.Transaction.OnSuccess onSuccess) {
        // Generic replace: the table to clear comes from the runtime class of the first element.
        // An empty list clears nothing, so the stored rows stay as they are.
        getInstance(context).executeTransactionAsync(realm -> {
                    if (list != null && list.size() > 0) {
                        realm.delete(list.get(0).getClass());
                    }
                    realm.copyToRealmOrUpdate(list);
                },
                onSuccess, Throwable::printStackTrace);
    }

    public static <E extends RealmModel> void updateObjects(Context context, List<E> list, final Realm.Transaction.OnSuccess onSuccess) {
        // Generic upsert with no deletion; errors are only printed.
        getInstance(context).executeTransactionAsync(realm ->
                        realm.copyToRealmOrUpdate(list),
                onSuccess, Throwable::printStackTrace);
    }

    public static Flowable<RealmResults<HeadsetDevice>> getHeadsetDeviceFlowable(Context context) {
        // Emits all headset devices, and emits again on each change.
        return getInstance(context).where(HeadsetDevice.class).findAllAsync().asFlowable();
    }
}
