/*
 * Runs a firmware upgrade over the OPEN protocol as a chain of asynchronous sends.
 * StartFirmwareUpgrade opens the raw firmware resource and sends a start message, and each send's
 * success callback calls downloadStateMachine to send the next message. After the erase step, each
 * later step reads the next record from the DownloadFile and picks the message from that record's
 * type, so the file's contents decide the order of stores, code checks and the running-area
 * update, not the step passed in. Progress and failures reach registered listeners as text. A
 * failure stops the chain, and a cancel is a flag checked at the next step.
 */
package com.pellenex.eld.bluetooth;

import android.content.Context;

import br.com.jalnotor.protocol.open.app.download.CheckCodeData;
import br.com.jalnotor.protocol.open.app.download.DownloadFile;
import br.com.jalnotor.protocol.open.app.download.DownloadSegment;
import br.com.jalnotor.protocol.open.app.download.EraseDataArea;
import br.com.jalnotor.protocol.open.app.download.StartDownload;
import br.com.jalnotor.protocol.open.app.download.StoreSegment;
import br.com.jalnotor.protocol.open.app.download.UpdateRunningArea;

import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.open.OpenHandler;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The step counters, cancel flag, CurrentStatus and downloadFile are instance state shared by
 * every callback below, and StartFirmwareUpgrade resets the counters and reader.
 */
public class FirmwareUpgradeManager {

	// ****************************************************************************
	// ************************  Objects For Download ****************************
	// ****************************************************************************
	private OpenHandler openHandler = OpenHandler.getInstance();

	// ****************************************************************************
	// ************************     Fields For Download   ***********************
	// ****************************************************************************
	private int fwRawId;
	/**
	 * Number of lines counted in the firmware file, used as the denominator of the percentage
	 * reported after each stored segment.
	 */
	private int downloadSteps;
	/**
	 * Counts acknowledged segment stores only; code-check and URA records do not advance it.
	 */
	private int currentDownloadStep;
	/**
	 * Set by stopDownloadProcess and read at the top of downloadStateMachine, so a cancel takes
	 * effect only when the next acknowledgement arrives.
	 */
	private boolean canceled;
	/**
	 * Last step passed to downloadStateMachine; it is START_DOWNLOAD_PROCESS before the erase step
	 * and again after a cancel.
	 */
	private int CurrentStatus;
	private DecimalFormat df = new DecimalFormat("#.00");

	// ****************************************************************************
	// ************************ Download Status Code ******************************
	// ****************************************************************************	
	private static final int START_DOWNLOAD_PROCESS = 0;
	private static final int CLEAR_DATA_AREA = 1;
	private static final int DOWNLOAD_SEGMENT = 2;
	private static final int CHECK_CODE = 3;
	private static final int URA = 4;
	private static final int CANCELED = 5;
	
	/**
	 * Codes passed to updateDownloadStatus, where each selects one fixed message; listeners see
	 * only that message.
	 */
	private static final int DOWNLOAD_STATUS_NOT_STARTED = 0;
	private static final int DOWNLOAD_STATUS_START_OK = 1;
	private static final int DOWNLOAD_STATUS_CLEAR_OK = 2;
	private static final int DOWNLOAD_STATUS_DOWNLOAD_SEGMENT_OK = 3;
	private static final int DOWNLOAD_STATUS_CHECK_CODE_OK = 4;
	private static final int DOWNLOAD_STATUS_URA_OK = 5;
	private static final int FAIL = -1;

	private Context mContext;

	// ****************************************************************************
	// ************************ START OPENHANDLER CALLBACK **************************
	// ****************************************************************************

	private OpenHandler.OpenSendCallback EraseDataAreaCallback = new OpenHandler.OpenSendCallback() {
		// On failure the chain stops after reporting, because nothing further is sent; the other
		// callbacks below fail the same way.
		@Override
		public void onFailed() {
			updateDownloadStatus(FAIL);
		}

		@Override
		public void onSuccess() {
			updateDownloadStatus(DOWNLOAD_STATUS_START_OK);
			downloadStateMachine(DOWNLOAD_SEGMENT);
		}
	};

	private OpenHandler.OpenSendCallback StoreSegmentCallback = new OpenHandler.OpenSendCallback() {

		@Override
		public void onFailed() {
			updateDownloadStatus(FAIL);
		}

		@Override
		public void onSuccess() {
			// Counted before reporting, so the percentage includes the segment just stored; for
			// example, the 50th of 200 lines reports 25.00%.
			currentDownloadStep++;
			updateDownloadStatus(DOWNLOAD_STATUS_CLEAR_OK);
			// CHECK_CODE only sets CurrentStatus here; the next record read decides whether
			// another store or a code check is sent.
			downloadStateMachine(CHECK_CODE);
		}
	};

	private OpenHandler.OpenSendCallback CheckCodeCallback = new OpenHandler.OpenSendCallback() {

		@Override
		public void onFailed() {
			updateDownloadStatus(FAIL);
		}

		@Override
		public void onSuccess() {
			updateDownloadStatus(DOWNLOAD_STATUS_DOWNLOAD_SEGMENT_OK);
			downloadStateMachine(URA);
		}
	};

	private OpenHandler.OpenSendCallback UraCallback = new OpenHandler.OpenSendCallback() {

		@Override
		public void onFailed() {
			updateDownloadStatus(FAIL);
		}

		@Override
		public void onSuccess() {
			// Passing CANCELED sends nothing but sets CurrentStatus, so stopDownloadProcess
			// returns false afterwards; if a cancel was pending, listeners get the cancel text
			// before this report.
			downloadStateMachine(CANCELED);
			updateDownloadStatus(DOWNLOAD_STATUS_CHECK_CODE_OK);
		}
	};

	// ****************************************************************************
	// ************************** END OPENHANDLER CALLBACK **********************
	// ****************************************************************************

	// ****************************************************************************
	// ******************************** START LISTENERS ***********************
	// ****************************************************************************

	private List<FirmwareUpgradeStatusListener> mListeners;
	/**
	 * Reader over the firmware resource; each getNextData call in downloadStateMachine returns the
	 * following record.
	 */
	private DownloadFile downloadFile;

	public interface FirmwareUpgradeStatusListener {
		public void onFirmwareUpgradeStatusChanged(String status);
	}

	public void addFirmwareUpgradeStatusListener(FirmwareUpgradeStatusListener listener) {
		// Duplicates are not rejected, so a listener added twice is notified twice.
		mListeners.add(listener);
	}

	public void removeFirmwareUpgradeStatusListener(FirmwareUpgradeStatusListener listener) {
		mListeners.remove(listener);
	}

	// ****************************************************************************
	// ******************************** END LISTENERS ***********************
	// ****************************************************************************	

	public FirmwareUpgradeManager(Context context, int firmwareRawId) {
		mContext = context;
		fwRawId = firmwareRawId;
		mListeners = new ArrayList<FirmwareUpgradeStatusListener>();
		// Stays START_DOWNLOAD_PROCESS until the erase step is entered, so stopDownloadProcess
		// returns false until then.
		CurrentStatus = START_DOWNLOAD_PROCESS;
	}

	// ****************************************************************************
	// **************************** START PUBLIC FUNCTIONS **********************
	// ****************************************************************************
	
	/**
	 * To start the firmware upgrade process.
	 * @return returns whether the process started successfully
	 */
	public boolean StartFirmwareUpgrade() {
		
		// Without a link nothing is opened or sent; CommService.getInstance is null before
		// CommService.init, and this call would then throw.
		if (!CommService.getInstance().isBtConnected()) {
			return false;
		}

		// openRawResource throws Resources.NotFoundException for an unknown id, so that case
		// leaves through the exception rather than through a false return.
		InputStream fwFile = mContext.getResources().openRawResource(fwRawId);
		if (fwFile == null) {
			return false;
		}

		//Counts the lines
		downloadFile = new DownloadFile(fwFile);
		downloadSteps = downloadFile.lineCount();

		// Creates the download file 
		fwFile = mContext.getResources().openRawResource(fwRawId);
		// A fresh stream and reader are used for sending, so reading starts at the first record
		// whatever the counting pass consumed.
		downloadFile = new DownloadFile(fwFile);
		currentDownloadStep = 0;

		// True means only that the start message was queued; the outcome arrives later through the
		// listeners.
		startDownload();
		return true;
	}
	
	/**
	 * To stop the firmware upgrade download process.
	 * @return returns true if the cancel update status was called successfully
	 */
	public boolean stopDownloadProcess(){

		// A stop is refused after the URA acknowledgement and before the erase step has begun.
		if(CurrentStatus == CANCELED)
			return false;		
		if(CurrentStatus == START_DOWNLOAD_PROCESS)
			return false;

		// Only raises the flag: the send in progress still completes, and the next
		// downloadStateMachine call reports the cancel and sends nothing.
		canceled = true;
		return true;
	}
	
	// ****************************************************************************
	// **************************** END PUBLIC FUNCTIONS **********************
	// ****************************************************************************

	// ****************************************************************************
	// **************************** START INTERNAL FUNCTIONS **********************
	// ****************************************************************************
	
	/**
	 * Updates the download status.
	 * @param status the current status of the download
	 */
	private void updateDownloadStatus(int status) {
		// A code with no matching case leaves the message empty, and listeners still receive it.
		String statusMessage = "";
		switch (status) {
		case START_DOWNLOAD_PROCESS:
			statusMessage = "Start download process";
			break;
		case DOWNLOAD_STATUS_START_OK:
			statusMessage = "Clear data area OK";
			break;
		case DOWNLOAD_STATUS_CLEAR_OK:
			// Float division, so 3 of 8 lines gives 37.50; a line count of zero gives Infinity
			// rather than an exception.
			Float downloadPercentage = ((float) currentDownloadStep / (float) downloadSteps) * 100;
			statusMessage = "Download Segment: " + 
					new DecimalFormat("0.00").format(downloadPercentage) + "%";
			break;
		case DOWNLOAD_STATUS_DOWNLOAD_SEGMENT_OK:
			statusMessage = "Check code OK";
			break;
		case DOWNLOAD_STATUS_CHECK_CODE_OK:
			statusMessage = "URA OK";
			break;
		case DOWNLOAD_STATUS_URA_OK:
			statusMessage = "CANCELED";
			break;
		case FAIL:
			statusMessage = "Fail";
			break;
		}
		// Listeners are called in order of registration, on the thread that ran the callback.
		for (FirmwareUpgradeStatusListener listener : mListeners) {
			listener.onFirmwareUpgradeStatusChanged(statusMessage);
		}
	}

	/**
	 * To start the firmware download.
	 */
	private void startDownload() {

		currentDownloadStep = 0;
		byte[] Address = new byte[]{0x00, 0x00, 0x00, 0x00};
		byte Device = 0x00;
		StartDownload msg = new StartDownload(Address, Device);
		// On acknowledgement the start is reported and the erase step follows; on failure only
		// "Fail" is reported.
		OpenHandler.OpenSendCallback cb = new OpenHandler.OpenSendCallback() {

			@Override
			public void onFailed() {
				updateDownloadStatus(FAIL);
			}

			@Override
			public void onSuccess() {
				updateDownloadStatus(START_DOWNLOAD_PROCESS);
				downloadStateMachine(CLEAR_DATA_AREA);
			}
		};
		
		// Cleared before sending, so a stop from an earlier run cannot cancel this one.
		canceled = false;
		openHandler.sendMessage(msg, cb, true);
	}

	/**
	 * To handle the download steps state machine. 
	 * @param msgType the download step
	 */
	private void downloadStateMachine(int msgType) {
		// Recorded before the cancel check, so stopDownloadProcess sees the step being entered.
		CurrentStatus = msgType;
		if (canceled) {
			CurrentStatus = START_DOWNLOAD_PROCESS;
			updateDownloadStatus(DOWNLOAD_STATUS_URA_OK);
			return;
		}

		switch(msgType) {
		case START_DOWNLOAD_PROCESS:
			break;
		case CLEAR_DATA_AREA:
			EraseDataArea erase = new EraseDataArea(0);
			openHandler.sendMessage(erase, EraseDataAreaCallback, true);
			break;
		case DOWNLOAD_SEGMENT:
		case CHECK_CODE:
		case URA:
			// All three segment states share this branch; the record read decides the message.
			byte[] nextData = downloadFile.getNextData();
			// A null record sends nothing and triggers no callback, so the chain ends with no
			// further report.
			if (nextData != null) {
				DownloadSegment downloadSegment = new DownloadSegment(nextData);
				// Record types other than SSG, CCD and URA also send nothing, which likewise ends
				// the chain.
				if (downloadSegment.getType() == DownloadSegment.SSG) {
					StoreSegment msg = new StoreSegment();
					msg.setEnclosedData(downloadSegment.getData());
					// A segment store is resent up to 30 times with timeout 1000, as passed to
					// sendMessage.
					int retries = 30;
					int timeout = 1000;
					openHandler.sendMessage(msg, StoreSegmentCallback, true, retries, timeout);
				} else if (downloadSegment.getType() == DownloadSegment.CCD) {
					CheckCodeData msg = new CheckCodeData();
					msg.setEcloseData(downloadSegment.getData());
					int retries = 10;
					// The code check gets fewer retries but a timeout sixty times that of a
					// segment store.
					int timeout = 60000;
					openHandler.sendMessage(msg, CheckCodeCallback, true, retries, timeout);
				} else if (downloadSegment.getType() == DownloadSegment.URA) {
					UpdateRunningArea msg = new UpdateRunningArea();
					msg.setEcloseData(downloadSegment.getData());
					// Sent with sendMessage's default retry settings; the reply goes to
					// UraCallback.
					openHandler.sendMessage(msg, UraCallback, true);
				}
			}
			break;
		default:
			break;
		}
	}

	// ****************************************************************************
	// ************************* END INTERNAL FUNCTIONS **********************
	// ****************************************************************************

}
