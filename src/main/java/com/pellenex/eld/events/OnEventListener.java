/*
 * Callback contract through which the results of event-related work reach the UI. Most operations
 * report through a success/error pair: creating or fetching duty events, patches, certifications,
 * unidentified events and patch transactions, and assuming or rejecting a request. Success
 * callbacks carry the resulting object or list. Error callbacks carry at most a message, sometimes
 * together with the request that failed. Two callbacks stand outside this pattern: a general
 * connection failure and the arrival of a raw dongle event.
 */
package com.pellenex.eld.events;

import br.com.jalnotor.protocol.open.app.EventWithAIMessage;

import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.certificate.Certification;
import com.pellenex.eld.webservice.events.patch.create.NewTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;
import com.pellenex.eld.webservice.events.patch.transaction.RequestConfirmedOrRejected;
import com.pellenex.eld.webservice.events.unidentified.UnidentifiedEvent;

import java.util.List;

/**
 * Listener implemented by the items which we're going to update our UI
 */
public interface OnEventListener {
	void onCreateEventSuccess(Event event);

	void onCreateEventError();

	void onFetchEventSuccess(List<Event> events);

	void onFetchEventError();

	void onCreatePatchSuccess(NewTransaction transaction, String resultMessage);

	void onCreatePatchError(NewTransaction transaction, String message);

	void onCreateCertificationSuccess(Certification certification, String message);

	void onCreateCertificationError(String message);

	void onFetchCertificationSuccess(List<Certification> events);

	void onFetchCertificationError(String messsage);

	void onCreateUnidentifiedEventSuccess(UnidentifiedEvent unidentifiedEvent);

	void onCreateUnidentifiedEventError();

	void onFetchUnidentifiedEventSuccess(List<UnidentifiedEvent> events);

	void onFetchUnidentifiedEventError(String message);

	void onFetchPatchEldRecordSuccess(List<Patch> patches);

	void onFetchPatchEldRecordError();

	/**
	 * The user key is passed next to the transaction list, so one listener can tell which user the
	 * fetched transactions belong to.
	 */
	void onFetchPatchTransactionSuccess(List<PatchTransaction> patchTransaction, String userKey);

	void onFetchPatchTransactionError(String message);

	void onAssumeOrRejectSuccess(RequestConfirmedOrRejected requestConfirmedOrRejected, String message);

	void onAssumeOrRejectError(RequestConfirmedOrRejected requestConfirmedOrRejected, String message);

	/**
	 * Takes no argument, so a listener cannot tell from this call which operation hit the
	 * connection failure.
	 */
	void onConnectionError();

	/**
	 * Receives the same message type that RuleHelper.processEvent consumes, before any rule has
	 * been applied to it.
	 */
	void onDongleNewEvent(EventWithAIMessage eventWithAI);
}
