package com.zalvomex.android.dtd.storefrontbridge;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;

import com.zalvomex.android.dtd.adapter.AdapterFactory;
import com.zalvomex.android.dtd.adapter.LicenseResponse;
import com.zalvomex.android.dtd.adapter.TicketAdapter;
import com.zalvomex.android.dtd.download.DTDException;
import com.zalvomex.android.dtd.download.PrepareTitleForDownload;
import com.zalvomex.android.dtd.download.QueueManager;
import com.zalvomex.android.dtd.entity.Smil;
import com.zalvomex.android.dtd.entity.Title;
import com.zalvomex.android.dtd.persistence.DTDDataStore;
import com.zalvomex.android.dtd.persistence.DTDDataStoreProvider;
import com.zalvomex.android.dtd.util.dvs.ICPWriter;
import com.zalvomex.android.dtd.util.dvs.SmilParser;
import com.zalvomex.android.dtd.util.dvs.SmilTokenBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

/**
 * The StorefrontBridge facilitates communication between the DivX SDK
 * for Android and the applications to which it is bound.
 */

public class StorefrontBridge {
    private static String TAG = StorefrontBridge.class.getSimpleName();
    private Context mContext;
    private InternalHandler mHandler;
    private static StorefrontBridge mInstance;

    // Success notification codes:
    public static final int TITLE_ADDED = 100;
    public static final int TITLE_CANCELED = 101;
    public static final int TITLE_PAUSED = 102;
    public static final int TITLE_DOWNLOADING = 103;
    public static final int TITLE_COMPLETED = 104;
    public static final int DVS_SUCCESS = 105;
    public static final int START_RENTAL_SUCCESS = 106;
    public static final int REMOVE_CONTENT_SUCCESS = 107;
    public static final int RENEW_RENTAL_SUCCESS = 108;

    // Error notification codes:
    public static final int DVS_REGISTRATION_MUST_DEREGISTER = -991;
    public static final int DVS_REGISTRATION_REQUIRES_CONFIRMATION = -992;
    public static final int DVS_BROKEN_CONNECTIVITY = -994;
    public static final int TITLE_SOCKET_ERROR = -979;
    public static final int TITLE_IO_ERROR = -978;

    public static final int ICP_LOAD_LIBRARY_FAILURE = -985;
    public static final int LAST_ERROR = -900;
    public static final int INVALID_SMIL_TOKEN = -986;
    public static final int START_RENTAL_FAILURE = -983;
    public static final int REMOVE_CONTENT_FAILURE = -982;
    public static final int INVALID_CONTENT_ID = -981;

    public static final int INVALID_TITLE_ADDED = -998;
    public static final int TITLE_ALREADY_ADDED = -997;
    public static final int TITLE_LIMIT_REACHED = -996;
    public static final int TITLE_DOWNLOAD_FAILURE = -984;
    public static final int DVS_REQUESTED_ABORT = -999;
    public static final int DVS_APP_UPDATE_REQUIRED = -993;
    public static final int DVS_INTERNAL_FAILURE = -995;
    public static final int DVS_NO_SECURE_CONNECTIVITY = -990;
    public static final int DVS_SERVICE_FAILURE = -989;
    public static final int DVS_RENTAL_INVALID = -987;
    public static final int DVS_RENTAL_EXPIRED = -988;
    public static final int CORRUPT_LOCAL_PROTECTED_MEMORY = -980;

    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";

    // Use this BroadcastReceiver hook and IntentFilter("STOREFRONT_BRIDGE_NOTIFICATION")
    // for intent based notifications.
    public static final String NOTIFICATION = "STOREFRONT_BRIDGE_NOTIFICATION";
    // These keys are used in the intent upon receipt.
    public static final String CURRENT_SIZE = "CURRENT_SIZE";
    public static final String TOTAL_SIZE = "TOTAL_SIZE";
    public static final String SMIL_TOKEN = "SMIL_TOKEN";
    public static final String TICKET_TOKEN = "TICKET_TOKEN";

    // These keys are used to obtain notification codes from the intent extras upon receipt.
    public static final String NOTIFICATION_CODE = "NOTIFICATION_CODE";

    // The property to set to configure the max signalled titles
    public static final String MAX_DOWNLOAD_TITLES = "MAX_DOWNLOAD_TITLES";


    // NB: There should only be one instance of the StorefrontBridge per APP.

    public StorefrontBridge() {}

    public StorefrontBridge(Context context) {
        mContext = context;
        // The no-argument Handler constructor binds to the current thread's Looper and throws if
        // that thread has none, so the first getInstance call must come from a thread with a
        // Looper.
        mHandler = new InternalHandler(context);
        QueueManager.getInstance().setHandler(mHandler);
    }

    /**
     * This replaces the singleton without registering the new instance's handler with
     * QueueManager.
     */
    public static void setInstance(StorefrontBridge instance) {
        mInstance = instance;
    }

    /**
     * This function must be called prior to any other.
     *
     * @param context
     *            This is the context of the Android app.
     * @return A reference to the only StorefrontBridge instance per this APP.
     */
    public static StorefrontBridge getInstance(Context context) {
        // This check is not synchronized. Only the first caller's context is kept, and later
        // contexts are ignored until shutdown clears the instance.
        if (mInstance == null) {
            Log.i(TAG, "Playerpack Version: 00_00_00_0000_DPSAndroidSDK");
            mInstance = new StorefrontBridge(context);
        }

        return mInstance;
    }

    /**
     * This is a convenience call to get a usable reference to the data store
     * provider.
     *
     * @return A usable reference to the store provider singleton
     */
    private DTDDataStore getDataStore() {
        return DTDDataStoreProvider.getInstance(mContext);
    }

    /**
     * The startDownload method performs three objectives:
     *  1. Retrieve the license for the ticket token (via a getLicense call).
     *  2. Create the title from the returned SMIL.
     *  3. If and when successful, post the title to the QueueManager for downloading.
     *
     * @param ticketToken The ticket token of the title.
     *
     * @param location The local file system folder to store the title.
     */
    public void startDownload(final String ticketToken, final File location) {
        // The limit is checked only when the call is made. The license request and queueing happen
        // later on the main thread.
        if (!QueueManager.getInstance().canAddAnotherTitle()) {
            // The caller should not have attempted to add another title, attempt to call the
            // notification handler, who owns the message queue with a TITLE_LIMIT_REACHED.
            Message msg = Message.obtain();
            msg.what = InternalHandler.TITLE_LIMIT_REACHED;
            Bundle bundle = new Bundle();
            bundle.putInt("titleID", -1);
            bundle.putString("ticketToken", ticketToken);
            // ToDo: Better error messages?
            bundle.putString(ERROR_MESSAGE, "Please wait for a download to complete before starting another.");
            msg.setData(bundle);
            // dispatchMessage runs handleMessage at once on the calling thread instead of queueing
            // it, so the notification is broadcast before startDownload returns.
            mHandler.dispatchMessage(msg);
        } else if (!location.isDirectory()){
            Message msg = Message.obtain();
            msg.what = TITLE_DOWNLOAD_FAILURE;
            Bundle bundle = new Bundle();
            bundle.putInt("titleID", -1);
            bundle.putString("ticketToken", ticketToken);
            // ToDo: Better error messages?
            bundle.putString(ERROR_MESSAGE, "The chosen location is NOT a folder!");
            msg.setData(bundle);
            mHandler.dispatchMessage(msg);
        } else {
            // The caller can legally add another title, start our asynchronous license
            // retrieval and the downloading of the title.
            Runnable r = new Runnable() {
                public void run() {
                    LicenseRetrievalTask task = new LicenseRetrievalTask(location);
                    task.execute(ticketToken);
                }
            };
            // AsyncTask must be created and executed on the main thread, so the task is posted to
            // the main looper and startDownload can be called from any thread.
            Handler main_handler = new Handler(Looper.getMainLooper());
            main_handler.post(r);
        }
    }

    /**
     * The pauseDownload method allows one to pause a transfer if desired.
     *
     * @param smilToken
     *            This is the same smilToken received originally from the
     *            holding video repository.
     */
    public void pauseDownload(final String smilToken) {
        Smil smil = getDataStore().querySmil(smilToken);
        if (smil == null) {
            Message msg = Message.obtain();
            msg.what = INVALID_SMIL_TOKEN;
            Bundle bundle = new Bundle();
            bundle.putInt("titleID", -1);
            bundle.putString("smilToken", smilToken);
            msg.setData(bundle);
            mHandler.dispatchMessage(msg);
        } else {
            int id = smil.getId();
            QueueManager.getInstance().pauseDownload(id);
        }
    }

    /**
     * This call resumes a download. If the title is not in the queue,
     * it is re-created from the stored smil and added to the queue.
     *
     * @param smilToken
     *            This is the same smilToken received originally from the
     *            holding video repository.
     */
    public void resumeDownload(final String smilToken) {
        Smil smil = getDataStore().querySmil(smilToken);
        if (smil == null) {
            Message msg = Message.obtain();
            msg.what = INVALID_SMIL_TOKEN;
            Bundle bundle = new Bundle();
            bundle.putInt("titleID", -1);
            bundle.putString("smilToken", smilToken);
            msg.setData(bundle);
            mHandler.dispatchMessage(msg);
        } else {
            int id = smil.getId();
            // A title still in the queue is resumed in place. Otherwise it is rebuilt from the
            // stored smil data with the same UID, so queue and store entries still match.
            Title title = QueueManager.getInstance().findTitle(id);
            if (title != null) {
                QueueManager.getInstance().resumeDownload(id);
            } else {
                // Reparse the smil and add the title into the queue.
                SmilParser smilParser = new SmilParser();
                // The GUID and the title folder are both derived from the stored local smil path,
                // which was set to the smil token when the title was first queued.
                String smilGUID = SmilTokenBuilder.getSmilGUIDFromTitleFolder(smil.getLocalSmilPath());

                long contentID = -1;
                try {
                    // The contentID and the header bytes passed here are placeholders.
                    title = smilParser.createTitle(smil.getSmilData(), smilGUID, contentID,
                            new byte[] {1,2,3,4,5,6,7,8,9,10});
                    title.setUID(smil.getId());
                    title.setSmilToken(smilToken);
                } catch (DTDException ex) {
                    Log.e(TAG, (ex.getMessage() != null) ? ex.getMessage() :
                        "Caught unknown DTDException while creating a title!");
                    // A failure here is only logged, and no notification reaches listeners.
                    return;
                }
                String title_folder = SmilTokenBuilder.getFolder(smil.getLocalSmilPath());
                QueueManager.getInstance().addTitle(title, title_folder);
            }
        }
    }



    /**
     * This call is designed to return the progress for a
     * Title identified by the smil guid.
     *
     * @param smilToken
     *            This is the same smilToken received originally from the
     *            holding video repository.
     *
     * @return A pair containing (current_size, total_size).
     */
    public Pair<Long, Long> getDownloadProgress(final String smilToken) {
        Smil smil = getDataStore().querySmil(smilToken);
        // Returns null for an unknown smil token.
        return (smil == null) ? null :
            QueueManager.getInstance().getTitleProgress(smil.getId());
    }

    /**
     * This call is designed to return the status for a
     * Title identified by the smil token.
     *
     * @param smilToken
     *            This is the same smilToken received originally from the
     *            holding video repository.
     *
     * @return A valid status or INVALID_SMIL_TOKEN.
     */
    public int getDownloadStatus(final String smilToken) {
        Smil smil = getDataStore().querySmil(smilToken);
        return (smil == null) ? INVALID_SMIL_TOKEN :
            QueueManager.getInstance().getTitleStatus(smil.getId());
    }

    /**
     * This call sets a string property.
     * @param key The property key.
     * @param value The value to persist.
     */
    public void setProperty(String key, String value) {
        DTDDataStore store = getDataStore();
        // The value is stored before it is parsed. A non-numeric MAX_DOWNLOAD_TITLES stays
        // persisted while parseInt throws NumberFormatException.
        store.createProperty(key, value);
        if (key.equals(StorefrontBridge.MAX_DOWNLOAD_TITLES)) {
            // Only values of 0 or more reach the queue. For example "3" sets a limit of 3, while
            // "-1" is stored but not applied.
            if (Integer.parseInt(value) >= 0)
                QueueManager.getInstance().setMaxDownloadTitles(Integer.parseInt(value));
        }
    }

    /**
     * This call gets a string based property.
     *
     * @param key The property key.
     * @return The value associated with the key.
     */
    public String getProperty(String key) {
        HashMap<String, String> map = DTDDataStoreProvider.getInstance(mContext)
                .queryProperty(key);
        // Returns null when the key has no stored value.
        return map == null ? null : map.get(key);
    }

    /**
     * This call starts the rental period of a video.
     *
     * @param contentID A non NULL content id.
     * @param secondsToReduceRentalPeriod The number of seconds to reduce the rental period by.
     * @return An error code.
     */
    public int startRental(String contentID, long secondsToReduceRentalPeriod) {
        Log.i(TAG,"Starting rental in StoreFront Bridge: ");
        int err = START_RENTAL_SUCCESS;
        String exceptionMessage = "";
        TicketAdapter adapter = null;

        try {
            adapter = AdapterFactory.getInstance().createTicketAdapter();
            // contentID must parse as a decimal long. A NumberFormatException from Long.valueOf is
            // not caught here.
            adapter.startRentalPeriod(Long.valueOf(contentID), secondsToReduceRentalPeriod);
        } catch (DTDException ex) {
            err = START_RENTAL_FAILURE;
            exceptionMessage = ex.getMessage();
        } finally {
            if (adapter != null)
                adapter.release();
            adapter = null;
        }

        Intent intent = new Intent(NOTIFICATION);
        // The notification code depends only on whether an exception message was captured.
        if (exceptionMessage == null || exceptionMessage.isEmpty()) {
            intent.putExtra(NOTIFICATION_CODE, START_RENTAL_SUCCESS);
        } else {
            err = START_RENTAL_FAILURE;
            intent.putExtra(NOTIFICATION_CODE, START_RENTAL_FAILURE);
            intent.putExtra(ERROR_MESSAGE, exceptionMessage);
        }

        // This notice bypasses InternalHandler, so even a failure goes out only through
        // LocalBroadcastManager and never app-wide.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        return err;
    }

    private int removeDirectory(String folderPath){
        boolean returnbool = false;
        File folder = new File(folderPath);
        // Only direct children are deleted, so a folder holding subfolders stays. A path that does
        // not exist yields REMOVE_CONTENT_FAILURE.
        if (folder.exists()) {
            File[] files = folder.listFiles();
            for (File file : files) {
                // A bitwise OR is used instead of a short-circuit one, so every delete is
                // attempted. The result is success if any single delete worked: one of three files
                // removed still gives REMOVE_CONTENT_SUCCESS.
                returnbool = returnbool | file.delete();
            }
            returnbool = returnbool | folder.delete();
        }
        return returnbool ? REMOVE_CONTENT_SUCCESS : REMOVE_CONTENT_FAILURE;
    }

    /**
     * Removes the content identified by the smil token, including its folder
     * and, if present, its license.
     *
     * @param smilToken The SMIL Token.
     * @return An error code (as defined in the StorefrontBridge interface).
     */
    public int removeContent(String smilToken) {
        int err = REMOVE_CONTENT_SUCCESS;
        // 0 marks that getContentID has not yet succeeded. The catch below uses it to tell a bad
        // content id apart from a later failure.
        long contentID = 0;
        TicketAdapter ticketAdapter = null;

        if (smilToken == null || smilToken.isEmpty()) {
            err = INVALID_SMIL_TOKEN;
        } else {
            try {
                Smil smil = getDataStore().querySmil(smilToken);
                // Remove a title from the queue, if it was in the queue.
                if (smil != null)
                    QueueManager.getInstance().cancelTitleDownload(smil.getId());

                String smilPath = SmilTokenBuilder.getLocalPathFromSmilToken(smilToken);
                SmilParser smilParser = new SmilParser();
                File smilFile = new File(smilPath);
                contentID = smilParser.getContentID(smilFile);
                // Only remove the license if the ICP file is not empty.
                final SmilParser sSmilParser = new SmilParser();
                // The ICP size is read from the smil before the folder holding both is deleted.
                long icpSize = sSmilParser.getIcpFileSize(smilToken);
                // err can still be replaced by the catch below if license removal throws.
                err = removeDirectory(SmilTokenBuilder.getFolder(smilToken));
                
                // The license is removed only when the ICP file has content. That call needs
                // contentID from above.
                if(icpSize > 0){
	                ticketAdapter = AdapterFactory.getInstance().createTicketAdapter();                
	                ticketAdapter.removeLicense(contentID);
                }
            } catch (DTDException ex) {
                // A failure before the content id was read maps to INVALID_CONTENT_ID. Later
                // failures are translated by DCFErrorTransformer.
                if (contentID == 0) {
                    err = INVALID_CONTENT_ID;
                } else {
                    err = DCFErrorTransformer.transform(ex.getErrorCode());
                }
            } finally {
                if (ticketAdapter != null)
                    ticketAdapter.release();
                ticketAdapter = null;
            }
        }

        return err;
    }

    /**
     * This call allows for synchronous acquisition and refresh of a DRM license.
     * @param ticketToken The ticket token.
     * @return A representation of the license, or null if a failure occurs.
     */
    public LicenseResponse getLicenseByTicketToken(String ticketToken) {
        // Stays null when getLicense throws, and the transformed error code is discarded.
        LicenseResponse licenseResponse = null;

        try {
            TicketAdapter adapter = AdapterFactory.getInstance().createTicketAdapter();
            licenseResponse = adapter.getLicense(ticketToken);
        } catch (DTDException ex){
            DCFErrorTransformer.transform(ex.getErrorCode());
        }

        return licenseResponse;
    }

    /**
     * This host operating system hook is intended to eliminate notifications directed at removed
     * or obsolete recipients and allow graceful termination of any activity in progress.
     */
    public void shutdown() {
        // All three singletons are cleared. The next getInstance then builds a new bridge and
        // registers its handler with a fresh QueueManager.
        QueueManager.getInstance().shutdown();
        QueueManager.setInstance(null);
        DTDDataStoreProvider.setInstance(null);
        mInstance = null;
    }

    /**
     * This call allows for asynchronous renewal and refresh of a DRM license.
     * @param smilToken The token identifying the title.
     * @param ticketToken The ticket token.
     * @return RENEW_RENTAL_SUCCESS; the outcome is notified asynchronously.
     */
    public int renewRental(final String smilToken, final String ticketToken) {
        final String mSmilToken = smilToken;
        final String mTicketToken = ticketToken;

        Runnable r = new Runnable() {
            public void run() {
                RentalRenewer task = new RentalRenewer(mSmilToken, mTicketToken);
                task.execute(smilToken, ticketToken);
            }
        };
        Handler main_handler = new Handler(Looper.getMainLooper());
        main_handler.post(r);

        // This is returned before any renewal work runs. The real outcome arrives as a
        // RENEW_RENTAL_SUCCESS or error notification.
        return RENEW_RENTAL_SUCCESS;
    }

    /**
     * Internal codes 20 to 31 do not overlap the public codes (100 to 108, and -900 and below), so
     * one switch can take both kinds in msg.what.
     */
    static class InternalHandler extends Handler {
        // Internal message codes dispatched to this handler.
        static final int TITLE_COMPLETED = 20;
        static final int TITLE_ADDED = 21;
        static final int TITLE_CANCELED = 22;
        static final int INVALID_TITLE_ADDED = 23;
        static final int PAUSE_FAILED = 24;
        static final int TITLE_PAUSED = 25;
        static final int TITLE_DOWNLOADING = 26;
        static final int TITLE_LIMIT_REACHED = 27;
        static final int TITLE_ALREADY_ADDED_TO_QUEUE = 28;
        static final int TITLE_DOWNLOAD_FAILURE = 29;
        static final int TITLE_SOCKET_ERROR = 30;
        static final int TITLE_IO_ERROR = 31;

        /**
         * The handler holds the context weakly so it does not keep it alive. Every use calls
         * get(), and the context must still be reachable when a message is handled.
         */
        private final WeakReference<Context> mContext;

        InternalHandler(Context context) {
            mContext = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Locking on the handler keeps messages dispatched from different threads from
            // building and broadcasting intents at the same time.
            synchronized (this) {
                Intent intent = new Intent(StorefrontBridge.NOTIFICATION);

                // Submit the appropriate data to the handler before invocation,
                // including a smilToken if available.
                Bundle extras = msg.getData();
                Title title = null;
                boolean performGlobalBroadcast = false;

                if (extras != null) {
                    int titleID = extras.getInt("titleID");
                    if (titleID != -1) {
                        title = QueueManager.getInstance().findTitle(titleID);

                        if (title != null) {
                            intent.putExtra(SMIL_TOKEN, title.getSmilToken());
                            intent.putExtra(TICKET_TOKEN, title.getTicketToken());
                        } else if (extras.getString("ticketToken") != null && !extras.getString("ticketToken").isEmpty()) {
                            intent.putExtra(TICKET_TOKEN, extras.getString("ticketToken"));
                        }
                    }
                }

                switch (msg.what) {
                case TITLE_ADDED:
                    intent.putExtra(NOTIFICATION_CODE, StorefrontBridge.TITLE_ADDED);
                    break;

                case TITLE_ALREADY_ADDED_TO_QUEUE:
                    intent.putExtra(NOTIFICATION_CODE, StorefrontBridge.TITLE_ALREADY_ADDED);
                    break;

                case TITLE_CANCELED:
                    intent.putExtra(NOTIFICATION_CODE, StorefrontBridge.TITLE_CANCELED);
                    // If a title is canceled, eliminate the smil info.
                    DTDDataStoreProvider.getInstance(mContext.get()).removeSmil(extras.getInt("titleID"));
                    break;

                case TITLE_PAUSED:
                    intent.putExtra(NOTIFICATION_CODE, StorefrontBridge.TITLE_PAUSED);
                    performGlobalBroadcast = true;
                    break;

                case TITLE_DOWNLOADING:
                    if (title != null) {
                        intent.putExtra(StorefrontBridge.CURRENT_SIZE, title.getCurrentSize());
                        intent.putExtra(StorefrontBridge.TOTAL_SIZE, title.getTotalSize());
                    }
                    intent.putExtra(NOTIFICATION_CODE, StorefrontBridge.TITLE_DOWNLOADING);
                    performGlobalBroadcast = true;
                    break;

                case TITLE_COMPLETED:
                    if (title != null) {
                        intent.putExtra(StorefrontBridge.CURRENT_SIZE, title.getCurrentSize());
                        intent.putExtra(StorefrontBridge.TOTAL_SIZE, title.getTotalSize());
                    }

                    // Clean up the smil info.
                    DTDDataStoreProvider.getInstance(mContext.get()).removeSmil(extras.getInt("titleID"));
                    // Remove from QueueManager
                    if (title != null) {
                        QueueManager.getInstance().deleteTitle(title.getUID());
                    }
                    intent.putExtra(NOTIFICATION_CODE, StorefrontBridge.TITLE_COMPLETED);
                    performGlobalBroadcast = true;
                    break;

                case TITLE_LIMIT_REACHED:
                         intent.putExtra(NOTIFICATION_CODE, StorefrontBridge.TITLE_LIMIT_REACHED);
                         intent.putExtra(TICKET_TOKEN, extras.getString("ticketToken"));
                         break;

                case INVALID_TITLE_ADDED:
                         intent.putExtra(NOTIFICATION_CODE, StorefrontBridge.INVALID_TITLE_ADDED);
                         break;

                    // Notify user for rental expired.
                case DVS_RENTAL_EXPIRED:
                    intent.putExtra(NOTIFICATION_CODE, DVS_RENTAL_EXPIRED);
                    intent.putExtra(SMIL_TOKEN, extras.getString("smilToken"));
                    break;

                    // DVS Internal Error Pass through.
                case StorefrontBridge.DVS_REQUESTED_ABORT:
                case StorefrontBridge.DVS_BROKEN_CONNECTIVITY:
                case StorefrontBridge.DVS_APP_UPDATE_REQUIRED:
                case StorefrontBridge.DVS_REGISTRATION_REQUIRES_CONFIRMATION:
                case StorefrontBridge.DVS_REGISTRATION_MUST_DEREGISTER:
                case StorefrontBridge.DVS_NO_SECURE_CONNECTIVITY:
                case StorefrontBridge.DVS_SERVICE_FAILURE:
                case StorefrontBridge.DVS_INTERNAL_FAILURE:
                case StorefrontBridge.DVS_RENTAL_INVALID:
                    intent.putExtra(NOTIFICATION_CODE, msg.what);
                    intent.putExtra(TICKET_TOKEN, extras.getString("ticketToken"));
                    break;
                case StorefrontBridge.INVALID_SMIL_TOKEN:
                // A failed pause is reported to listeners as INVALID_SMIL_TOKEN.
                case PAUSE_FAILED:
                    intent.putExtra(NOTIFICATION_CODE, INVALID_SMIL_TOKEN);
                    intent.putExtra(SMIL_TOKEN, extras.getString("smilToken"));
                    break;

                // The public code carries the ticket token from the bundle. The internal code 29
                // below sends the same notification code without a token.
                case StorefrontBridge.TITLE_DOWNLOAD_FAILURE:
                    intent.putExtra(NOTIFICATION_CODE, StorefrontBridge.TITLE_DOWNLOAD_FAILURE);
                    intent.putExtra(TICKET_TOKEN, extras.getString("ticketToken"));
                    break;

                case TITLE_DOWNLOAD_FAILURE:
                    intent.putExtra(NOTIFICATION_CODE, StorefrontBridge.TITLE_DOWNLOAD_FAILURE);
                    break;

                case TITLE_SOCKET_ERROR:
                    intent.putExtra(NOTIFICATION_CODE, StorefrontBridge.TITLE_SOCKET_ERROR);
                    intent.putExtra(SMIL_TOKEN, extras.getString("smilToken"));
                    break;

                case TITLE_IO_ERROR:
                    intent.putExtra(NOTIFICATION_CODE, StorefrontBridge.TITLE_IO_ERROR);
                    break;

                case StorefrontBridge.ICP_LOAD_LIBRARY_FAILURE:
                    intent.putExtra(NOTIFICATION_CODE, ICP_LOAD_LIBRARY_FAILURE);
                    intent.putExtra(SMIL_TOKEN, extras.getString("smilToken"));
                    intent.putExtra(TICKET_TOKEN, extras.getString("ticketToken"));
                    break;

                case StorefrontBridge.RENEW_RENTAL_SUCCESS:
                    intent.putExtra(NOTIFICATION_CODE, RENEW_RENTAL_SUCCESS);
                    intent.putExtra(SMIL_TOKEN, extras.getString("smilToken"));
                    performGlobalBroadcast = true;
                    break;

                default:
                    Log.e(StorefrontBridge.TAG, "Ignoring handler message: " + msg.what);
                    break;
                }

                // An error message in the bundle is forwarded whatever the code.
                String errorMessage = msg.getData().getString(ERROR_MESSAGE);
                if (errorMessage != null && !errorMessage.isEmpty()) {
                    intent.putExtra(ERROR_MESSAGE, errorMessage);
                }

                // Errors are always broadcast globally.
                int notificationCode = intent.getIntExtra(NOTIFICATION_CODE, 0);
                // Every public error code is negative, so all errors also go out as an app-wide
                // broadcast. A message that hit the default branch has no NOTIFICATION_CODE, reads
                // as 0, and is sent only locally without a code.
                if (notificationCode < 0) {
                    performGlobalBroadcast = true;
                }

                if (performGlobalBroadcast) {
                    Context context = mContext.get();
                    Intent appIntent = new Intent(intent);
                    // setPackage limits the copy sent through Context.sendBroadcast to receivers
                    // in this app's own package.
                    appIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(appIntent);
                }

                LocalBroadcastManager.getInstance(mContext.get()).sendBroadcast(intent);
            }
        }
    };

    /**
     * This carries the license, the error code and the message from the background thread to
     * onPostExecute.
     */
    class LicenseResponseBundle {
        LicenseResponse mLicenseResponse;
        int mErrorCode;
        String mErrorMessage;
        public LicenseResponseBundle (LicenseResponse licenseResponse, int errorCode, String errorMessage) {
            mLicenseResponse = licenseResponse;
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
        }
        int getErrorCode() { return mErrorCode; }
        String getErrorMessage() { return mErrorMessage; }
        LicenseResponse getLicenseResponse() { return mLicenseResponse; }
    }

    /**
     * This asynchronous task performs the following operations:
     * 1) Retrieves the license for the ticket token.
     * 2) Creates the title from the returned Smil and persists the Smil in the DS.
     * 3) Adds the title to the download queue.
     */
    private class LicenseRetrievalTask extends AsyncTask<String, Void, LicenseResponseBundle> {
        File mLocation;
        String mTicketToken;

        public LicenseRetrievalTask(File location) {
            mLocation = location;
        }

        @Override
        protected LicenseResponseBundle doInBackground(String... ticketTokens) {
            mTicketToken = ticketTokens[0];
            LicenseResponse licenseResponse = null;

            int errorCode = StorefrontBridge.DVS_SUCCESS;
            String errorMessage = "";
            TicketAdapter adapter = null;
            try {
                adapter = AdapterFactory.getInstance().createTicketAdapter();
                licenseResponse = adapter.getLicense(mTicketToken);
            } catch (DTDException ex){
                errorCode = DCFErrorTransformer.transform(ex.getErrorCode());
                errorMessage = ex.getMessage();
            } finally {
                if (adapter != null)
                    adapter.release();
                adapter = null;
            }
            LicenseResponseBundle licenseResponseBundle = new LicenseResponseBundle(licenseResponse,
                    errorCode, errorMessage);
            return licenseResponseBundle;
        }

        @Override
        protected void onPostExecute(LicenseResponseBundle licenseResponseBundle) {
            LicenseResponse licenseResponse = licenseResponseBundle.getLicenseResponse();
            if (licenseResponse == null) {
                Message msg = Message.obtain();
                // The transformed error code becomes msg.what and has to match a case in
                // InternalHandler. If getLicense returns null without throwing, msg.what is
                // DVS_SUCCESS, which has no case and is only logged.
                msg.what = licenseResponseBundle.getErrorCode();
                Bundle bundle = new Bundle();
                bundle.putString(ERROR_MESSAGE, licenseResponseBundle.getErrorMessage());
                bundle.putInt("titleID", -1);
                bundle.putString("ticketToken", mTicketToken);
                msg.setData(bundle);
                mHandler.dispatchMessage(msg);
            } else {
                // Each new download gets a fresh random GUID. It is later built into the smil
                // token together with the target folder.
                String smilGUID = UUID.randomUUID().toString();
                String smilData = licenseResponse.getSmilData();
                long contentID = licenseResponse.getContentID();
                byte[] IDRProviderID = licenseResponse.getIcpHeader();

                SmilParser smilParser = new SmilParser();
                Title title = null;

                try {
                    title = smilParser.createTitle(smilData, smilGUID, contentID, IDRProviderID);
                } catch (DTDException ex) {
                    ex.printStackTrace();
                    // Without a title nothing is stored or queued, and the listeners are told.
                    Message msg = Message.obtain();
                    msg.what = TITLE_DOWNLOAD_FAILURE;
                    Bundle bundle = new Bundle();
                    bundle.putInt("titleID", -1);
                    bundle.putString("ticketToken", mTicketToken);
                    bundle.putString(ERROR_MESSAGE, ex.getMessage());
                    msg.setData(bundle);
                    mHandler.dispatchMessage(msg);
                    return;
                }

                // A non-empty token means the store already holds this title, so it is reported as
                // already added and nothing is stored or queued.
                String smilToken = getDataStore().querySmilToken(title);
                if (!smilToken.isEmpty()) {
                    Message msg = Message.obtain();
                    msg.what = InternalHandler.TITLE_ALREADY_ADDED_TO_QUEUE;
                    Bundle bundle = new Bundle();
                    bundle.putInt("titleID", title.getUID());
                    bundle.putString("ticketToken", mTicketToken);
                    msg.setData(bundle);
                    mHandler.dispatchMessage(msg);
                } else {
                    // The smil must be stored first, since its generated id becomes the title's
                    // UID and the key the queue and handler use.
                    Smil smil = getDataStore().createSmil(smilData);

                    title.setUID(smil.getId());
                    smilToken = SmilTokenBuilder.build(smilGUID, mLocation);
                    title.setSmilToken(smilToken);
                    title.setTicketToken(mTicketToken);

                    PrepareTitleForDownload preparer = new PrepareTitleForDownload();
                    String titleFolder = "";
                    try {
                        titleFolder = preparer.prepareTitle(title, mLocation);
                    } catch (DTDException ex) {
                        ex.printStackTrace();
                        // Without its folder the title is not queued: the stored smil goes and the
                        // listeners are told.
                        DTDDataStoreProvider.getInstance(mContext).removeSmil(title.getUID());
                        Message msg = Message.obtain();
                        msg.what = TITLE_DOWNLOAD_FAILURE;
                        Bundle bundle = new Bundle();
                        bundle.putInt("titleID", -1);
                        bundle.putString("ticketToken", mTicketToken);
                        bundle.putString(ERROR_MESSAGE, ex.getMessage());
                        msg.setData(bundle);
                        mHandler.dispatchMessage(msg);
                        return;
                    }

                    // The local smil path is recorded only once the queue accepts the title.
                    // Otherwise the stored smil is removed so the store holds no entry without a
                    // queued title.
                    if (QueueManager.getInstance().addTitle(title, titleFolder)) {
                        DTDDataStoreProvider.getInstance(mContext).updateLocalSmilPath(
                                title.getUID(), smilToken);
                    } else {
                        DTDDataStoreProvider.getInstance(mContext).removeSmil(title.getUID());
                    }

                }
            }
        }
    }

    private class RentalRenewer extends AsyncTask<String, Void, LicenseResponseBundle> {

        String mTicketToken;
        String mSMILToken;
        public RentalRenewer(String smilToken, String ticketToken) {
            mSMILToken = smilToken;
            mTicketToken = ticketToken;
        }
        @Override
        protected LicenseResponseBundle doInBackground(String... params) {
            int errorCode = StorefrontBridge.RENEW_RENTAL_SUCCESS;
            String errorMessage = "";

            TicketAdapter adapter = null;
            LicenseResponse licenseResponse = null;
            try {
                adapter = AdapterFactory.getInstance().createTicketAdapter();
                licenseResponse = adapter.getLicense(mTicketToken);
            } catch (DTDException ex) {
                errorCode = DCFErrorTransformer.transform(ex.getErrorCode());
                errorMessage = ex.getMessage();
            } finally {
                if (adapter != null)
                    adapter.release();
                adapter = null;
            }

            LicenseResponseBundle licenseResponseBundle =
                    new LicenseResponseBundle(licenseResponse, errorCode, errorMessage);
            return licenseResponseBundle;
        }

        @Override
        protected void onPostExecute(LicenseResponseBundle licenseResponseBundle) {
            try{
                LicenseResponse licenseResponse = licenseResponseBundle.getLicenseResponse();
                if (licenseResponse == null) {
                    Message msg = Message.obtain();
                    msg.what = licenseResponseBundle.getErrorCode();
                    Bundle bundle = new Bundle();
                    bundle.putString(ERROR_MESSAGE, licenseResponseBundle.getErrorMessage());
                    bundle.putInt("titleID", -1);
                    bundle.putString("ticketToken", mTicketToken);
                    msg.setData(bundle);
                    mHandler.dispatchMessage(msg);
                } else {
                    // The success notice goes out before the ICP header is written. A DTDException
                    // from writeICP is only logged and transformed, and listeners get no further
                    // notice.
                    Message msg = Message.obtain();
                    msg.what = RENEW_RENTAL_SUCCESS;
                    Bundle bundle = new Bundle();
                    bundle.putString("smilToken", mSMILToken);
                    msg.setData(bundle);
                    mHandler.dispatchMessage(msg);
                    final ICPWriter icpWriter = new ICPWriter();
                    final String folder =
                    SmilTokenBuilder.getFolder(mSMILToken);
                    icpWriter.writeICP(licenseResponse.getIcpHeader(), folder);
                }
            } catch (DTDException ex) {
                Log.e(TAG, ex.getLocalizedMessage());
                DCFErrorTransformer.transform(ex.getErrorCode());
            }
        }
    }
}
