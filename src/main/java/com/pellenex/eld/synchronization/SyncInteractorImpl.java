/*
 * Downloads accounts from a sync web service and saves them with SugarRecord. For each active
 * invite it also saves that account's dongles, users, partners, home terminals and vehicles, then
 * seeds patch lookup tables from bundled JSON assets and fetches license issuing states. Control
 * passes along a chain of Retrofit enqueue callbacks: syncAccount hands an invite list to
 * syncAccountData. That method runs the five per-account steps for one index, and syncVehicle
 * re-enters it with the next index. Each per-account step keeps a date version per account in
 * GeneralPrefManager, overwritten by every successful response. Only the account fetch reports
 * onSyncError; later steps move on whatever their outcome.
 */
package com.pellenex.eld.synchronization;

import android.content.Context;

import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.pellenex.eld.base.BaseInteractorImpl;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.webservice.country.CountryAPI;
import com.pellenex.eld.webservice.country.LicenseIssuingState;
import com.pellenex.eld.webservice.dongle.Dongle;
import com.pellenex.eld.webservice.dongle.DongleAPI;
import com.pellenex.eld.webservice.dongle.Feature;
import com.pellenex.eld.webservice.dongle.ResponseSyncDongle;
import com.pellenex.eld.webservice.events.patch.PatchTransactionState;
import com.pellenex.eld.webservice.events.patch.PatchTransactionType;
import com.pellenex.eld.webservice.events.patch.PatchType;
import com.pellenex.eld.webservice.events.patch.transaction.ListPatchTransactionState;
import com.pellenex.eld.webservice.events.patch.transaction.ListPatchTransactionType;
import com.pellenex.eld.webservice.events.patch.transaction.ListPatchType;
import com.pellenex.eld.webservice.partner.Partner;
import com.pellenex.eld.webservice.partner.PartnerAPI;
import com.pellenex.eld.webservice.partner.ResponseSyncPartner;
import com.pellenex.eld.webservice.terminal.HomeTerminal;
import com.pellenex.eld.webservice.terminal.HomeTerminalAPI;
import com.pellenex.eld.webservice.terminal.ResponseSyncHomeTerminal;
import com.pellenex.eld.webservice.user.UserAPI;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.user.account.AccountAPI;
import com.pellenex.eld.webservice.user.account.AccountInvite;
import com.pellenex.eld.webservice.user.account.ResponseSyncAccount;
import com.pellenex.eld.webservice.user.simple.ResponseSyncUser;
import com.pellenex.eld.webservice.user.simple.SimpleUser;
import com.pellenex.eld.webservice.vehicle.ResponseSyncVehicle;
import com.pellenex.eld.webservice.vehicle.Vehicle;
import com.pellenex.eld.webservice.vehicle.VehicleAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class SyncInteractorImpl extends BaseInteractorImpl implements SyncInteractor {

    public final static String TAG = SyncInteractorImpl.class.getSimpleName();

    /**
     * The run begins with the account fetch, and the same listener is passed unchanged down the
     * whole chain.
     */
    @Override
    public void syncData(Context context, String tokenDevice, final OnSyncListener listener) {
        Timber.d("Start syncData");
        syncAccount(context, tokenDevice, listener);
    }

    @Override
    public void syncAccount(Context context, String tokenDevice, final OnSyncListener listener) {
        // Stored account date version. An empty or missing value becomes null, so the first run
        // sends null rather than an empty string.
        final GeneralPrefManager pref = GeneralPrefManager.getDefault(context);
        String dateVersion = pref.getString("key_date_ver_account").getOr("");
        if (dateVersion.isEmpty()) dateVersion = null;

        AccountAPI api = createAPI("https://ws.sync-service.example", AccountAPI.class);

        Call<ResponseSyncAccount> call = api.syncAccounts(getStringAuth(), tokenDevice, dateVersion);

        // enqueue returns at once and the rest of the sync happens inside the callbacks, so
        // syncData returns before anything is saved.
        call.enqueue(new Callback<ResponseSyncAccount>() {
            @Override
            public void onResponse(Call<ResponseSyncAccount> call, Response<ResponseSyncAccount> response) {
                if (response.isSuccessful() || response.code() == 200) {
                    String dateVersion = response.body().getDateVersion();
                    // The version from this response replaces the stored one and is committed
                    // before any record is written.
                    pref.getString("key_date_ver_account").put(dateVersion).commit();
                    java.util.List<AccountInvite> list = response.body().getAccountInvites();
                    // Several invites can share one account, and contains (equals) keeps each
                    // account once. For example, invites A→acc1, B→acc1 and C→acc2 give listTemp
                    // [acc1, acc2].
                    List<Account> listTemp = new ArrayList<>();
                    for (AccountInvite accountInvite : list) {
                        if (!listTemp.contains(accountInvite.getAccount())) {
                            listTemp.add(accountInvite.getAccount());
                        }
                        accountInvite.prepareToSave();
                    }
                    // Accounts are saved before the invites that point at them.
                    SugarRecord.saveInTx(listTemp);
                    SugarRecord.saveInTx(list);

                    // The per-account loop runs over AccountInvite.getListActive(), not over the
                    // response list, and starts at index 0.
                    List<AccountInvite> listData = AccountInvite.getListActive();
                    syncAccountData(context, tokenDevice, listData, 0, listener);
                } else {
                    // A non-success response ends the run here with onSyncError. No per-account
                    // step, patch seeding or license fetch happens.
                    listener.onSyncError();
                }

            }

            @Override
            public void onFailure(Call<ResponseSyncAccount> call, Throwable t) {
                // A network or parsing failure ends the run the same way as an error response.
                listener.onSyncError();
            }
        });
    }


    /**
     * With two invites the order is index 0 (dongle through vehicle), then index 1. After that,
     * position 2 equals the size and syncPatchType runs. An empty list goes straight to
     * syncPatchType.
     */
    @Override
    public void syncAccountData(Context context, String tokenDevice, List<AccountInvite> list, int position, OnSyncListener listener) {
        // Each account runs dongle, user, partner, home terminal and vehicle sync in turn; afterwards the patch tables are loaded
        if (position < list.size()) syncDongle(context, tokenDevice, list, position, listener);
        else syncPatchType(context, listener);
    }

    /**
     * Gathers each dongle's activation, features and subscription (with its customer, type and
     * status), plus the dongle part number, into one list per entity. Each list holds an equal
     * object only once, and the lists are saved so that referenced records are written before the
     * records that refer to them.
     */
    @Override
    public void syncDongle(final Context context, final String tokenDevice, final List<AccountInvite> list, final int position, final OnSyncListener listener) {
        final GeneralPrefManager pref = GeneralPrefManager.getDefault(context);
        // Callers reach here only with position < list.size(), so get(position) is in range.
        Account account = list.get(position).getAccount();

        // The key carries the account id, so each account keeps its own version; for example,
        // account 7 reads key_date_ver_dongle_7.
        String dateVersion = pref.getString("key_date_ver_dongle_" + account.getId()).getOr("");
        if (dateVersion.isEmpty()) dateVersion = null;


        DongleAPI api = createAPI("https://ws.sync-service.example", DongleAPI.class);

        Call<ResponseSyncDongle> call = api.syncDongle(getStringAuth(), tokenDevice, String.valueOf(account.getId()), dateVersion);

        call.enqueue(new Callback<ResponseSyncDongle>() {
            @Override
            public void onResponse(Call<ResponseSyncDongle> call, Response<ResponseSyncDongle> response) {
                if (response.isSuccessful() || response.code() == 200) {
                    String dateVersion = response.body().getDateVersion();
                    pref.getString("key_date_ver_dongle_" + account.getId()).put(dateVersion).commit();
                    java.util.List<Dongle> accountDongle = response.body().getDongles();
                    // Raw lists, each holding one entity type, since saveInTx only needs a
                    // collection.
                    List partNumbers = new ArrayList<>();
                    List<Feature> features = new ArrayList<>();
                    List activations = new ArrayList<>();
                    List subscriptions = new ArrayList<>();
                    List customers = new ArrayList<>();
                    List subscriptionTypes = new ArrayList<>();
                    List subscriptionStatuses = new ArrayList<>();
                    for (Dongle dongle : accountDongle) {
                        if (dongle.getActivation() != null) {
                            dongle.getActivation().prepareToSave();

                            // The current account is filled in only when the response left the
                            // activation without one.
                            if (dongle.getActivation().getAccount() == null) {
                                dongle.getActivation().setAccount(account);
                            }

                            for (Feature feature : dongle.getActivation().getFeatures()) {
                                if (!features.contains(feature)) {
                                    features.add(feature);
                                }
                            }
                            // contains uses equals, so an activation shared by two dongles is
                            // saved once.
                            if (!activations.contains(dongle.getActivation())) {
                                activations.add(dongle.getActivation());
                            }


                            // Subscription, customer, type and status are gathered only for
                            // activations that carry a subscription.
                            if (dongle.getActivation().getSubscription() != null) {
                                if (!subscriptions.contains(dongle.getActivation().getSubscription())) {
                                    subscriptions.add(dongle.getActivation().getSubscription());
                                }
                                if (!customers.contains(dongle.getActivation().getSubscription().getCustomer())) {
                                    customers.add(dongle.getActivation().getSubscription().getCustomer());
                                }
                                if (!subscriptionTypes.contains(dongle.getActivation().getSubscription().getSubscriptionType())) {
                                    subscriptionTypes.add(dongle.getActivation().getSubscription().getSubscriptionType());
                                }
                                if (!subscriptionStatuses.contains(dongle.getActivation().getSubscription().getSubscriptionStatus())) {
                                    subscriptionStatuses.add(dongle.getActivation().getSubscription().getSubscriptionStatus());
                                }
                            }
                        }
                        // Part numbers are collected for every dongle, including those without an
                        // activation.
                        if (!partNumbers.contains(dongle.getPartnumber())) {
                            partNumbers.add(dongle.getPartnumber());
                        }
                    }
                    // Save order is statuses, types and customers, then subscriptions and
                    // features, then activations and part numbers, with dongles last.
                    SugarRecord.saveInTx(subscriptionStatuses);
                    SugarRecord.saveInTx(subscriptionTypes);
                    SugarRecord.saveInTx(customers);
                    SugarRecord.saveInTx(subscriptions);
                    SugarRecord.saveInTx(features);
                    SugarRecord.saveInTx(activations);
                    SugarRecord.saveInTx(partNumbers);
                    SugarRecord.saveInTx(accountDongle);

                    // An error response or a failure also moves on to the user step for the same
                    // position, so one failed step does not halt the account.
                    syncUser(context, tokenDevice, list, position, listener);
                } else {
                    syncUser(context, tokenDevice, list, position, listener);
                }
            }

            @Override
            public void onFailure(Call<ResponseSyncDongle> call, Throwable t) {
                syncUser(context, tokenDevice, list, position, listener);
            }
        });
    }

    /**
     * Links each response user's account user to that user and the current account, and carries
     * over account users already stored. It then saves time zones, home terminals, account users,
     * user types and users in that order, and hands on to partners.
     */
    @Override
    public void syncUser(final Context context, final String tokenDevice, final List<AccountInvite> list, final int position, final OnSyncListener listener) {
        final GeneralPrefManager pref = GeneralPrefManager.getDefault(context);
        final Account account = list.get(position).getAccount();

        String dateVersion = pref.getString("key_date_ver_user_" + account.getId()).getOr("");
        if (dateVersion.isEmpty()) dateVersion = null;


        UserAPI api = createAPI("https://ws.sync-service.example", UserAPI.class);

        Call<ResponseSyncUser> call = api.syncUsers(getStringAuth(), tokenDevice, String.valueOf(account.getId()), null);

        call.enqueue(new Callback<ResponseSyncUser>() {
            @Override
            public void onResponse(Call<ResponseSyncUser> call, Response<ResponseSyncUser> response) {
                if (response.isSuccessful() || response.code() == 200) {
                    Timber.e("> Raw Response " + new Gson().toJson(response.body()));
                    String dateVersion = response.body().getDateVersion();

                    pref.getString("key_date_ver_user_" + account.getId()).put(dateVersion).commit();

                    java.util.List<SimpleUser> dataUser = response.body().getUsers();

                    // All stored users are loaded once; contains and indexOf match a response user
                    // to its stored copy by equals.
                    List<SimpleUser> listSimpleUser = SimpleUser.getList();
                    List listAccountUsers = new ArrayList<>();
                    List userTypes = new ArrayList<>();
                    List homeTerminals = new ArrayList<>();
                    List timeZones = new ArrayList<>();
                    List workingSchedules = new ArrayList<>();

                    for (SimpleUser user : dataUser) {

                        // The account user gets this user's id and the account being synced before
                        // anything is saved.
                        if (user.getAccountUser() != null) {
                            user.getAccountUser().setUserId(user.getId());
                            user.getAccountUser().setAccount(account);
                        }

                        // Keep the account users already stored locally for this user
                        if (listSimpleUser.contains(user) && listSimpleUser.get(listSimpleUser.indexOf(user)).getListAccountUser() != null) {
                            user.setListAccountUser(listSimpleUser.get(listSimpleUser.indexOf(user)).getListAccountUser());
                        }

                        // listAccountUsers collects each distinct account user for one batch save.
                        if (user.getAccountUser() != null && !listAccountUsers.contains(user.getAccountUser())) {
                            listAccountUsers.add(user.getAccountUser());
                        }

                        // Appends this account's account user to the user's list if it is absent.
                        // Because the stored list is carried over above, a user seen under account
                        // 1 and then account 2 ends up holding both entries, provided the stored
                        // list kept the first.
                        if (user.getAccountUser() != null && !user.getListAccountUser().contains(user.getAccountUser())) {
                            user.getListAccountUser().add(user.getAccountUser());
                        }

                        // User types are collected for every user, with or without an account
                        // user.
                        if (!userTypes.contains(user.getType())) {
                            userTypes.add(user.getType());
                        }

                        // The home terminal and its available zone come from the account user, and
                        // both are saved before the account users.
                        if (user.getAccountUser() != null && !homeTerminals.contains(user.getAccountUser().getHomeTerminal())) {
                            homeTerminals.add(user.getAccountUser().getHomeTerminal());
                        }

                        if (user.getAccountUser() != null && !timeZones.contains(user.getAccountUser().getHomeTerminal().getAvailableZone())) {
                            timeZones.add(user.getAccountUser().getHomeTerminal().getAvailableZone());
                        }
                    }

                    SugarRecord.saveInTx(timeZones);
                    SugarRecord.saveInTx(homeTerminals);
                    SugarRecord.saveInTx(listAccountUsers);
                    SugarRecord.saveInTx(userTypes);
                    SugarRecord.saveInTx(dataUser);

                    // Every outcome continues to the partner step for the same position.
                    syncPartner(context, tokenDevice, list, position, listener);
                } else {
                    syncPartner(context, tokenDevice, list, position, listener);
                }

            }

            @Override
            public void onFailure(Call<ResponseSyncUser> call, Throwable t) {
                syncPartner(context, tokenDevice, list, position, listener);
            }
        });
    }

    /**
     * Fetches partners for the current account, sets that account on each, saves them in one
     * transaction and hands on to the home terminal step.
     */
    @Override
    public void syncPartner(final Context context, final String tokenDevice, final List<AccountInvite> list, final int position, final OnSyncListener listener) {
        final GeneralPrefManager pref = GeneralPrefManager.getDefault(context);
        final Account account = list.get(position).getAccount();

        // Uses the same per-account key scheme as the dongle step; for example,
        // key_date_ver_partner_7 for account 7.
        String dateVersion = pref.getString("key_date_ver_partner_" + account.getId()).getOr("");
        if (dateVersion.isEmpty()) dateVersion = null;

        PartnerAPI api = createAPI("https://ws.sync-service.example", PartnerAPI.class);

        Call<ResponseSyncPartner> call = api.syncPartner(getStringAuth(), tokenDevice, String.valueOf(account.getId()), dateVersion);

        call.enqueue(new Callback<ResponseSyncPartner>() {
            @Override
            public void onResponse(Call<ResponseSyncPartner> call, Response<ResponseSyncPartner> response) {
                if (response.isSuccessful() || response.code() == 200) {
                    String dateVersion = response.body().getDateVersion();
                    pref.getString("key_date_ver_partner_" + account.getId()).put(dateVersion).commit();
                    java.util.List<Partner> dataPartner = response.body().getPartners();
                    // Every partner is tied to the account being synced, replacing whatever
                    // account the response held.
                    for (Partner partner : dataPartner) {
                        partner.setAccount(account);
                    }
                    SugarRecord.saveInTx(dataPartner);

                    // The partner step hands over to home terminals, which then hand over to vehicles.
                    syncHomeTerminal(context, tokenDevice, list, position, listener);
                } else {
                    // An error response or a failure saves nothing but still continues.
                    syncHomeTerminal(context, tokenDevice, list, position, listener);
                }
            }

            @Override
            public void onFailure(Call<ResponseSyncPartner> call, Throwable t) {
                syncHomeTerminal(context, tokenDevice, list, position, listener);
            }
        });
    }

    /**
     * Fetches home terminals for the current account and sets that account on each. It collects
     * their distinct available zones and saves the zones before the terminals.
     */
    @Override
    public void syncHomeTerminal(final Context context, final String tokenDevice, final List<AccountInvite> list, final int position, final OnSyncListener listener) {
        final GeneralPrefManager pref = GeneralPrefManager.getDefault(context);
        final Account account = list.get(position).getAccount();

        // For example, account 7 reads key_date_ver_home_terminal_7, and a successful response
        // overwrites that entry.
        String dateVersion = pref.getString("key_date_ver_home_terminal_" + account.getId()).getOr("");
        if (dateVersion.isEmpty()) dateVersion = null;

        HomeTerminalAPI api = createAPI("https://ws.sync-service.example", HomeTerminalAPI.class);
        Call<ResponseSyncHomeTerminal> call = api.syncHomeTerminal(getStringAuth(), tokenDevice, String.valueOf(account.getId()), null);

        call.enqueue(new Callback<ResponseSyncHomeTerminal>() {
            @Override
            public void onResponse(Call<ResponseSyncHomeTerminal> call, Response<ResponseSyncHomeTerminal> response) {
                if (response.isSuccessful() || response.code() == 200) {
                    String dateVersion = response.body().getDateVersion();
                    pref.getString("key_date_ver_home_terminal_" + account.getId()).put(dateVersion).commit();
                    java.util.List<HomeTerminal> homeTerminals = response.body().getHomeTerminals();
                    List availableZoneList = new ArrayList<>();
                    ArrayList workingSchedules = new ArrayList<>();
                    for (HomeTerminal homeTerminal : homeTerminals) {
                        homeTerminal.setAccount(account);
                        // Terminals that share a zone add it only once, matched by equals.
                        if (!availableZoneList.contains(homeTerminal.getAvailableZone())) {
                            availableZoneList.add(homeTerminal.getAvailableZone());
                        }
                    }


                    SugarRecord.saveInTx(workingSchedules);
                    SugarRecord.saveInTx(availableZoneList);

                    SugarRecord.saveInTx(homeTerminals);

                    // It continues to vehicles in every outcome, just as the partner step continues here.
                    syncVehicle(context, tokenDevice, list, position, listener);
                } else {
                    syncVehicle(context, tokenDevice, list, position, listener);
                }

            }

            @Override
            public void onFailure(Call<ResponseSyncHomeTerminal> call, Throwable t) {
                syncVehicle(context, tokenDevice, list, position, listener);
            }
        });
    }

    /**
     * Last per-account step: it saves the account's vehicles and re-enters syncAccountData with
     * position + 1.
     */
    @Override
    public void syncVehicle(final Context context, final String tokenDevice, final List<AccountInvite> list, final int position, final OnSyncListener listener) {
        final GeneralPrefManager pref = GeneralPrefManager.getDefault(context);
        final Account account = list.get(position).getAccount();

        // Read from key_date_ver_vehicle_ plus the account id and sent as the version argument, or
        // null when empty.
        String dateVersion = pref.getString("key_date_ver_vehicle_" + account.getId()).getOr("");
        if (dateVersion.isEmpty()) dateVersion = null;

        VehicleAPI api = createAPI("https://ws.sync-service.example", VehicleAPI.class);
        Call<ResponseSyncVehicle> call = api.syncVehicles(getStringAuth(), tokenDevice, String.valueOf(account.getId()), dateVersion);
        call.enqueue(new Callback<ResponseSyncVehicle>() {
            @Override
            public void onResponse(Call<ResponseSyncVehicle> call, Response<ResponseSyncVehicle> response) {
                if (response.isSuccessful() || response.code() == 200) {
                    String dateVersion = response.body().getDateVersion();
                    pref.getString("key_date_ver_vehicle_" + account.getId()).put(dateVersion).commit();
                    java.util.List<Vehicle> vehiclesStay = response.body().getVehicles();

                    // Each vehicle is bound to the current account and prepared before the batch
                    // save.
                    for (Vehicle vehicle : vehiclesStay) {
                        vehicle.setAccount(account);
                        vehicle.prepareToSave();
                    }

                    SugarRecord.saveInTx(vehiclesStay);

                    // position + 1 moves to the next invite, and the loop advances in every
                    // outcome. Once the new position equals the list size, the patch tables
                    // follow.
                    syncAccountData(context, tokenDevice, list, position + 1, listener);
                } else {
                    syncAccountData(context, tokenDevice, list, position + 1, listener);
                }

            }

            @Override
            public void onFailure(Call<ResponseSyncVehicle> call, Throwable t) {
                syncAccountData(context, tokenDevice, list, position + 1, listener);
            }
        });
    }


    /**
     * Seeds PatchType from the asset patch/patch_type.json only when the table is empty. With rows
     * present it moves straight to transaction states. The parsed JSON is copied into a
     * ListPatchType and saved in one transaction.
     */
    @Override
    public void syncPatchType(Context context, OnSyncListener listener) {
        if (PatchType.count() > 0) {
            syncPatchTransactionState(context, listener);

        } else {
            ListPatchType patchTypes = new ListPatchType();
            try {
                // convertStreamToString reads the whole asset, and Gson parses the text as a
                // ListPatchType.
                String dataString = StringUtils.convertStreamToString(context.getAssets().open("patch/patch_type.json"));
                patchTypes.addAll(new Gson().fromJson(dataString, ListPatchType.class));
                SugarRecord.saveInTx(patchTypes);
                syncPatchTransactionState(context, listener);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uses the same seeding pattern for PatchTransactionState from
     * patch/patch_transaction_state.json, then moves on to transaction types.
     */
    public void syncPatchTransactionState(Context context, OnSyncListener listener) {
        if (PatchTransactionState.count() > 0) {
            syncPatchTransactionType(context, listener);

        } else {
            ListPatchTransactionState patchTransactionStates = new ListPatchTransactionState();
            try {
                String dataString = StringUtils.convertStreamToString(context.getAssets().open("patch/patch_transaction_state.json"));
                patchTransactionStates.addAll(new Gson().fromJson(dataString, ListPatchTransactionState.class));
                SugarRecord.saveInTx(patchTransactionStates);
                syncPatchTransactionType(context, listener);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same seeding pattern for PatchTransactionType from
     * patch/patch_transaction_type.json, then moves on to license issuing states.
     */
    public void syncPatchTransactionType(Context context, OnSyncListener listener) {
        if (PatchTransactionType.count() > 0) {
            listLicenseIssuingState(listener);
        } else {
            ListPatchTransactionType patchTransactionTypes = new ListPatchTransactionType();
            try {
                String dataString = StringUtils.convertStreamToString(context.getAssets().open("patch/patch_transaction_type.json"));
                patchTransactionTypes.addAll(new Gson().fromJson(dataString, ListPatchTransactionType.class));
                SugarRecord.saveInTx(patchTransactionTypes);
                listLicenseIssuingState(listener);
            } catch (IOException e) {
                // A failure to read this asset still continues to the license issuing state fetch.
                e.printStackTrace();
                listLicenseIssuingState(listener);
            }
        }
    }

    /**
     * Final step of a run: fetches the whole license issuing state list, with no version or
     * account, and saves it in one transaction.
     */
    @Override
    public void listLicenseIssuingState(OnSyncListener listener) {
        CountryAPI api = createAPI("https://ws.sync-service.example", CountryAPI.class);

        Call<List<LicenseIssuingState>> call = api.listLicenseIssuingState(getStringAuth());

        call.enqueue(new Callback<List<LicenseIssuingState>>() {
            @Override
            public void onResponse(Call<List<LicenseIssuingState>> call, Response<List<LicenseIssuingState>> response) {
                if (response.isSuccessful() || response.code() == 200) {
                    SugarRecord.saveInTx(response.body());
                    // Every outcome here reports onSyncSuccess. An error response first goes to
                    // handleErrorMessage, and a failure reports success with nothing saved.
                    listener.onSyncSuccess();
                } else {
                    handleErrorMessage(response);
                    listener.onSyncSuccess();
                }
            }

            @Override
            public void onFailure(Call<List<LicenseIssuingState>> call, Throwable t) {
                listener.onSyncSuccess();
            }
        });
    }

    /**
     * Fixed connect timeout value of 5_000 for this interactor.
     */
    protected int getConnectTimeout() {
        return 5_000;
    }
}
