/*
 * Declares the steps of a data sync. There is an entry point, an account fetch, and per-account
 * steps that take an invite list plus an index. The run ends with the patch-type and
 * license-issuing-state loads. Each step reports through an OnSyncListener it passes along.
 */
package com.pellenex.eld.synchronization;

import android.content.Context;

import com.pellenex.eld.webservice.user.account.AccountInvite;

import java.util.List;

public interface SyncInteractor {

    void syncData(Context context, String tokenDevice, OnSyncListener listener);

    void syncAccount(Context context, String tokenDevice, OnSyncListener listener);

    /**
     * list holds the account invites and position indexes the invite being synced. The per-account
     * steps read list.get(position), so they need position < list.size().
     */
    void syncAccountData(Context context, String tokenDevice, List<AccountInvite> list, int position, OnSyncListener listener);

    void syncDongle(Context context, String tokenDevice, List<AccountInvite> list, int position, OnSyncListener listener);

    void syncUser(Context context, String tokenDevice, List<AccountInvite> list, int position, OnSyncListener listener);

    void syncPartner(Context context, String tokenDevice, List<AccountInvite> list, int position, OnSyncListener listener);

    void syncHomeTerminal(Context context, String tokenDevice, List<AccountInvite> list, int position, OnSyncListener listener);

    void syncVehicle(Context context, String tokenDevice, List<AccountInvite> list, int position, OnSyncListener listener);

    void syncPatchType(Context context, OnSyncListener listener);

    void listLicenseIssuingState(OnSyncListener listener);
}
