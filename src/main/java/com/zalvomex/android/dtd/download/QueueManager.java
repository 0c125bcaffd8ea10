/*
 * Keeps a fixed number of slots, each pairing a queued Title with the downloaders that fetch its
 * files, and reports title changes as messages to a caller-supplied Handler. addTitle checks the
 * title's URLs, fills the first free slot and makes one HttpDownloader per URL, tagged with the
 * title's UID. When a downloader notifies DownloadObserver, the matching slot recomputes the
 * title's status and progress. When the Title notifies TitleObserver, that status becomes a
 * message code. Download exceptions posted to DownloadExceptionHandler become error messages for
 * the same title. A slot is free when its title is null; pause, resume, cancel and delete all
 * locate slots by UID.
 */
package com.zalvomex.android.dtd.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.webkit.URLUtil;

import com.zalvomex.android.dtd.entity.AudioAsset;
import com.zalvomex.android.dtd.entity.SubtextAsset;
import com.zalvomex.android.dtd.entity.Title;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class QueueManager {
	private static final String TAG = "QueueManager";

	/**
	 * Shared instance, created on first getInstance call or replaced through setInstance.
	 */
	private static QueueManager mInstance = null;
	private DownloadObserver mDownloadObserver;
	private TitleObserver mTitleObserver;
	/**
	 * Stays null until setHandler is called; while it is null, sendMessage drops every message.
	 */
	private Handler mHandlerSender;
	/**
	 * Every entry is a non-null QmTitle, because the constructor and setMaxDownloadTitles fill
	 * each index; occupancy is judged only by getTitle() being null.
	 */
	private QmTitle mQmTitles[];
	
	private final int DEFAULT_QUEUE_SIZE = 3;
	private DownloadExceptionHandler mDownloadExceptionHandler;
	
	/**
	 * mPrevSize holds the byte count at the last progress report and is used to throttle
	 * updateProgress.
	 */
	private class QmTitle {
		private Title mTitle;
		private ArrayList<Downloader> mDownloaders;
		private long mPrevSize;

		/**
		 * 1024 * 1000 = 1,024,000 bytes, slightly less than one mebibyte.
		 */
		protected final static int PROGRESS_NOTIFY_BYTES_GRANULARITY = (1024 * 1000);

		/**
		 * Registers the TitleObserver so that later status changes on the title turn into handler
		 * messages.
		 */
		public QmTitle(Title title) {
			mTitle = title;
			mTitle.addObserver(mTitleObserver);
			mDownloaders = new ArrayList<Downloader>();
			mPrevSize = 0;
		}
		
		/**
		 * Builds an empty slot: the title stays null, so canAddAnotherTitle and addTitle treat it
		 * as free.
		 */
		public QmTitle() {
			mDownloaders = new ArrayList<Downloader>();
			mPrevSize = 0;
		}
			
		public Title getTitle() {
			return mTitle;
		}
		
		public void setTitle(Title title) {
			mTitle = title;
		}
		
		public void setDownloaders(ArrayList<Downloader> downloaders) {
			mDownloaders = downloaders;			
		}
		
		public ArrayList<Downloader> getDownloaders() {
			return mDownloaders;			
		}
		
		public void addDownloader(Downloader downloader) {
			// The title's UID becomes the downloader's group id; DownloadObserver uses it to find
			// this slot again.
			downloader.setGID(mTitle.getUID());
			mDownloaders.add(downloader);
		}
		
		/**
		 * Loop stops at the first DOWNLOADING downloader, so the counts then miss some
		 * downloaders, none of the sums below can reach the size, and the status stays
		 * DOWNLOADING.
		 */
		public void updateTitleStatus() {
			// downloader states: 0 downloading, 1 paused, 2 complete, 3 cancelled
			int titleStatus = AndroidDTDConstants.DOWNLOADING;
			int completedCount = 0;
			int pausedCount = 0;
			int canceledCount = 0;
			
			for(int i = 0; i < mDownloaders.size(); i++) {
				int status = mDownloaders.get(i).getState();	
				
				if (status == AndroidDTDConstants.CANCELLED) {
					canceledCount++;
				}
				
				if (status == AndroidDTDConstants.DOWNLOADING) {
					titleStatus = AndroidDTDConstants.DOWNLOADING;
					break;
				}

				if (status == AndroidDTDConstants.PAUSED) {
					pausedCount++;
				}
				
				if (status == AndroidDTDConstants.COMPLETED) {
					completedCount++;
				}
			}

			// titleStatus still holds its starting value here, so updateProgress runs on every
			// call.
			if (titleStatus == AndroidDTDConstants.DOWNLOADING) {
				updateProgress();
			}
			
			// Later checks overwrite earlier ones, giving completed over paused over cancelled.
			// Example {COMPLETED, PAUSED, COMPLETED}: paused+completed = 3 gives PAUSED, and
			// completed = 2 does not reach COMPLETED. With {CANCELLED, COMPLETED} the result is
			// CANCELLED. With no downloaders, every check is 0 == 0, so the result is COMPLETED.
			if (canceledCount + completedCount == mDownloaders.size()) {
				titleStatus = AndroidDTDConstants.CANCELLED;
			}

			if (pausedCount + completedCount == mDownloaders.size()) {
				titleStatus = AndroidDTDConstants.PAUSED;
			}

			if (completedCount == mDownloaders.size()) {
				titleStatus = AndroidDTDConstants.COMPLETED;
			}

			if (mTitle != null) {
				mTitle.setStatus(titleStatus);
			}
		}
		
		/**
		 * Reports when every byte has arrived, or when at least 1,024,000 more bytes have arrived
		 * since the last report. Example: prevSize 0, current 1,500,000 of 5,000,000 gives a
		 * report and prevSize becomes 1,500,000; at 2,000,000 the gap is only 500,000, so nothing
		 * is sent. Each size getter re-sums the whole list on every call.
		 */
		public void updateProgress() {
			boolean notify;
			
			if (getCurrentSize() == getTotalSize()) {
				notify = true;
			}
			else {
				if ((getCurrentSize() - mPrevSize) >= PROGRESS_NOTIFY_BYTES_GRANULARITY) {
					notify = true;
				}
				else {
					notify = false;
				}
			}

			if (notify) {
				mPrevSize = getCurrentSize();
				mTitle.setDownloadProgress(getCurrentSize(), getTotalSize(), true);
			}
		}
		
		/**
		 * Only positive file sizes count, so downloaders whose size is not yet known add nothing
		 * to the total.
		 */
		public long getTotalSize() {
			long totalSize = 0;
			for(int i = 0; i < mDownloaders.size(); i++) {
				Long size = mDownloaders.get(i).getFileSize();				
				if (size > 0) {
					totalSize += size;
				}
			}
			
			return totalSize;
		}
		
		public long getCurrentSize() {
			long totalDownloaded = 0;
			for(int i = 0; i < mDownloaders.size(); i++) {
				totalDownloaded += mDownloaders.get(i).getAmountDownloaded();
			}
			
			return totalDownloaded;
		}
		
		public Pair<Long, Long> getProgress() {
			return new Pair<Long, Long>(Long.valueOf(getCurrentSize()), Long.valueOf(getTotalSize()));
		}
	}
		
	/**
	 * Scans every slot with no break, so each slot whose title UID equals the downloader's group
	 * id gets updated.
	 */
	class DownloadObserver implements Observer {
	    public  void update (Observable downloader, Object object) {
	    	// this is called for each downloader that notifies this
	    	int gid;
	    	Downloader dl;
	
	    	dl = ((Downloader)downloader);
	    	if (dl == null) {
	    		return;
	    	}
	    	
	    	gid = dl.getGID();
	    	
	    	for(int i = 0; i < mQmTitles.length; i++) {
	    		if (mQmTitles[i].getTitle() != null) {
	    			if (mQmTitles[i].getTitle().getUID() == gid) {
	    				// we found the title - update it
	    				mQmTitles[i].updateTitleStatus();
	    			}    			
	    		}
	    	}
	    }
	}

	/**
	 * On COMPLETED this observer detaches itself, so that title sends no further messages.
	 * Statuses other than the four handled ones are only logged.
	 */
	class TitleObserver implements Observer {
	    public  void update (Observable title, Object object) {
    		Title thisTitle = (Title)title;
    		int status = thisTitle.getStatus();
    		
    		switch (status) {
	    		case AndroidDTDConstants.DOWNLOADING:
	    			sendMessage(AndroidDTDConstants.QM_TITLE_DOWNLOADING, thisTitle);
	    			break;
	    		case AndroidDTDConstants.PAUSED:
	    			sendMessage(AndroidDTDConstants.QM_TITLE_PAUSED, thisTitle);
	    			break;
	    		case AndroidDTDConstants.COMPLETED:
	    			sendMessage(AndroidDTDConstants.QM_TITLE_COMPLETED, thisTitle);
	    			thisTitle.deleteObserver(mTitleObserver);
	    			break;
	    		case AndroidDTDConstants.CANCELLED:
	    			sendMessage(AndroidDTDConstants.QM_TITLE_CANCELED, thisTitle);
	    			break;
	    		default:
	    			Log.e(TAG, "Ignoring title status change: " + status);
	    			break;
    		}
	    }
	}
	
	/**
	 * Holds the QueueManager through a WeakReference so that this Handler alone does not keep the
	 * manager reachable.
	 */
	public static class DownloadExceptionHandler extends Handler {
		private final WeakReference<QueueManager> mQueueManager;
		
		DownloadExceptionHandler(QueueManager queueManager) {
			mQueueManager = new WeakReference<QueueManager>(queueManager);
		}

	    @Override
	    public void handleMessage(Message msg) {
	    	Title title;
	    	int gid;
	    	int update_type;
	    	
	    	// IO and socket exceptions get their own codes; any other what value maps to the
	    	// generic download-exception code.
	    	switch (msg.what) {
	    	case AndroidDTDConstants.EXCEPTION_IO:
	    		update_type = AndroidDTDConstants.QM_TITLE_IO_ERROR;
	    		break;
	    		
	    	case AndroidDTDConstants.EXCEPTION_SOCKET:
	    		update_type = AndroidDTDConstants.QM_TITLE_SOCKET_ERROR;    		
	    		break;
	    		
	    	default:
	    		update_type = AndroidDTDConstants.QM_TITLE_DOWNLOAD_EXCEPTION;
	    	}
	    	
	    	// The sender must put the downloader's group id under "gid"; Bundle.getInt returns 0
	    	// when the key is absent. A message is sent only while that title is still queued.
	    	Bundle bundle = msg.getData();
	    	if (bundle != null) {
	    		gid = bundle.getInt("gid");
	    		title = mQueueManager.get().findTitle(gid);
	    		if (title != null) {
	    			mQueueManager.get().sendMessage(update_type, title);
	    		}
	    	}
	    }
	}

	/**
	 * Protected, so callers normally go through getInstance or hand their own instance to
	 * setInstance.
	 */
	protected QueueManager() {
		mDownloadObserver = new DownloadObserver();
		mTitleObserver = new TitleObserver();
		mHandlerSender = null;
		
		mQmTitles = new QmTitle[DEFAULT_QUEUE_SIZE];
		
		for(int i = 0; i < mQmTitles.length; i++) {
			mQmTitles[i] = new QmTitle();
		}
		
		// Handler's no-argument constructor binds to the current thread's Looper, so the first
		// construction must happen on a thread that has one.
		mDownloadExceptionHandler = new DownloadExceptionHandler(this);
	}
	
	public DownloadExceptionHandler getDownloadExceptionHandler() {
		return mDownloadExceptionHandler;
	}
	
	/**
	 * dispatchMessage runs the listener's handling right away on the calling thread; it does not
	 * queue the message. titleID is -1 when no title is given, and smilToken is added only when it
	 * is non-empty.
	 */
	private void sendMessage(int cmd, Title title) {
    	Message msg;
    	Bundle bundle;
    	    	 
		if (mHandlerSender != null) {
	    	msg = Message.obtain();
	    	msg.what = cmd;
	    	bundle = new Bundle();
	    	
	    	if (title != null) {
	    		bundle.putInt("titleID", title.getUID());
                bundle.putString("ticketToken", title.getTicketToken());
                String smilToken = title.getSmilToken();
                if (smilToken != null && !smilToken.isEmpty()) {
                    bundle.putString("smilToken", smilToken);
                }
	    	}
	    	else {
	    		bundle.putInt("titleID", -1);
	    	}
	    	
	    	msg.setData(bundle);
	    	mHandlerSender.dispatchMessage(msg); 
		}
	}
	
	/**
	 * setHandler - sets the handler where messages to titles will be sent.
	 * 
	 * @param listener
	 */
	public void setHandler(Handler listener) {
		mHandlerSender = listener;
	}
	
	/**
	 * Returns the live array, not a copy.
	 */
	public QmTitle[] getQmTitles() {
		return mQmTitles;
	}
	
	/**
	 * Replaces every slot with an empty one, so titles already queued can no longer be reached
	 * through this manager. With 0, canAddAnotherTitle is always false.
	 */
	public void setMaxDownloadTitles(int maxDownloadTitles) {
		mQmTitles = new QmTitle[maxDownloadTitles];

		for(int i = 0; i < maxDownloadTitles; i++) {
			mQmTitles[i] = new QmTitle();
		}
	}

	/**
	 * canAddAnotherTitle
	 * 
	 * @return true - if there is room for another title in the download queue, 
	 * 		false - if the queue if full
	 */
	public boolean canAddAnotherTitle() {
		
		boolean canAddAnother = false;
		
		// True as soon as any slot has a null title.
		for(int i = 0; i < mQmTitles.length; i++) {
			if (mQmTitles[i].getTitle() == null) {
				canAddAnother = true;
				break;
			}
		}
		
		return canAddAnother;
	}
	
	/**
	 * getTitleStatus
	 * 
	 * @param gid
	 * @return the status of the title in the queue that matches passed gid,
	 * 		   24 if there is no match
	 */
	public int getTitleStatus(int gid) {
		Title title = findTitle(gid);
		if (title != null) {
			return title.getStatus();
		}
		
		return AndroidDTDConstants.QM_TITLE_DOES_NOT_EXIST;	
	}
	
	/**
	 * getTitleProgress
	 * 
	 * @param gid
	 * @return a pair object that contains the amount of data downloaded [0] and 
	 * 				the total amount of data [1] for a title that matches passed gid
	 * 		  null if no match to passed gid is found
	 */
	public Pair<Long, Long> getTitleProgress(int gid) {
		Pair<Long, Long> progress = null;
		Title title = findTitle(gid);
		if (title != null) {
			// Matches by reference against the title findTitle returned, so the first slot holding
			// that UID wins.
			for(int i = 0; i < mQmTitles.length; i++) {
				if (mQmTitles[i].getTitle() != null) {
					if (mQmTitles[i].getTitle() == title) {
						return mQmTitles[i].getProgress();
					}
				}
			}
		}
		
		return progress;
	}
	
	/**
	 * addTitle
	 * 
	 * @param title 
	 * @param folderPath the destination directory
	 * 
	 * @return true if passed title was added to the queue and started, false if not.
	 * 
	 * Starts downloading the files from the passed title and places into passed 
	 * directory.
	 */
	public boolean addTitle(Title title, String folderPath) {
		// Only the first free slot is used. URLs are checked only after such a slot is found. On a
		// failed check the slot stays free and QM_FAIL_TITLE_ADDED is sent. QM_TITLE_ADDED goes
		// out before any downloader exists.
		ArrayList<URL> titleURLs;
		QmTitle qTitle;
		URL url;
		String filename;
		HttpDownloader fd;
		
		for(int i = 0; i < mQmTitles.length; i++) {
			if (mQmTitles[i].getTitle() != null) {
				continue;
			}
			
			// Empties the list left by the slot's previous title before the slot is replaced.
			if (!mQmTitles[i].getDownloaders().isEmpty()) {
				mQmTitles[i].getDownloaders().clear();
			}
			
			titleURLs = verifyTitleURLs(title);
			if (titleURLs == null) {
				sendMessage(AndroidDTDConstants.QM_FAIL_TITLE_ADDED, title);
				return false;
			}
			
			qTitle = new QmTitle(title);
			
			mQmTitles[i] = qTitle; 
			
			sendMessage(AndroidDTDConstants.QM_TITLE_ADDED, title);

			for(Iterator<URL> iter = titleURLs.iterator(); iter.hasNext();) {
				url = iter.next();	
				// Each local file is named from its URL by URLUtil.guessFileName and placed
				// directly in folderPath.
				filename = URLUtil.guessFileName(url.toString(), null, null);
				File localFile = new File(folderPath, filename);
				fd = new HttpDownloader(url, mDownloadObserver, mDownloadExceptionHandler, localFile);
				qTitle.addDownloader(fd);
			}
			
			return true;
		}
		
		sendMessage(AndroidDTDConstants.QM_DOWNLOAD_TITLE_LIMIT_REACHED, title);

		return false;
	}
	
	/**
	 * pauseDownload
	 * 
	 * @param gid
	 * 
	 * Finds a title in the queue that matches passed gid and pauses it.
	 */
	public void pauseDownload(int gid) {
		// Only downloaders currently DOWNLOADING are paused. Their state is read from the mState
		// field directly.
		Title title = findTitle(gid);
		if (title != null) {
			for(int i = 0; i < mQmTitles.length; i++) {
				if (mQmTitles[i].getTitle() != null) {
					// found title to pause
					if (mQmTitles[i].getTitle() == title) {
						for(Iterator<Downloader> iter = mQmTitles[i].getDownloaders().iterator(); iter.hasNext();) {
							Downloader downloader = iter.next();
							if (downloader.mState == AndroidDTDConstants.DOWNLOADING) {
								downloader.pause();
							}
						}
						return;
					}
				}
			}
		}

		// Also reached when the UID is unknown; with a null title the message carries titleID -1.
		sendMessage(AndroidDTDConstants.QM_TITLE_DOES_NOT_EXIST, null);
	}
	
	/**
	 * resumeDownload
	 * 
	 * @param gid
	 * 
	 * Finds a title in the queue that matches the passed gid and resumes it.
	 */
	public void resumeDownload(int gid) {
		Title title = findTitle(gid);
		if (title != null) {
			for(int i = 0; i < mQmTitles.length; i++) {
				if (mQmTitles[i].getTitle() != null) {
					// found title to resume
					if (mQmTitles[i].getTitle() == title) {
						for(Iterator<Downloader> iter = mQmTitles[i].getDownloaders().iterator(); iter.hasNext();) {
							Downloader downloader = iter.next();
							// Only PAUSED downloaders are resumed; completed or cancelled ones are
							// left as they are.
							if (downloader.mState == AndroidDTDConstants.PAUSED) {
								downloader.resume();
							}
						}
						return;
					}
				}
			}
		}
		
		sendMessage(AndroidDTDConstants.QM_TITLE_DOES_NOT_EXIST, null);
	}
	
	/**
	 * cancelTitleDownload
	 * 
	 * @param gid
	 * 
	 * Finds a title in the queue that matches the passed gid, cancels its downloads
	 * and removes it from the queue.
	 */
	public void cancelTitleDownload(int gid) {
		Title title = findTitle(gid);
		if (title != null) {
			for(int i = 0; i < mQmTitles.length; i++) {
				if (mQmTitles[i].getTitle() != null) {
					// found title to cancel
					if (mQmTitles[i].getTitle() == title) {
						for(Iterator<Downloader> iter = mQmTitles[i].getDownloaders().iterator(); iter.hasNext();) {
							Downloader downloader = iter.next();
							downloader.cancel();
						}
						// Cancels every downloader, then frees the slot. The old downloader list
						// stays until addTitle reuses the slot.
						mQmTitles[i].setTitle(null);
						return;
					}
				}
			}
		}
		
		sendMessage(AndroidDTDConstants.QM_TITLE_DOES_NOT_EXIST, null);
	}
	
	/**
	 * deleteTitle
	 * 
	 * @param gid
	 * 
	 * This method finds a title in the queue whose id matches the passed argument
	 * and deletes it.
	 */
	public void deleteTitle(int gid) {
		Title title =  findTitle(gid);
		if (title != null) {
			for(int i = 0; i < mQmTitles.length; i++) {
				if (mQmTitles[i].getTitle() != null) {
					// found title to delete
					if (mQmTitles[i].getTitle() == title) {					
						// Frees the slot without cancelling its downloaders.
						mQmTitles[i].setTitle(null);
						return;
					}
				}
			}
		}

		sendMessage(AndroidDTDConstants.QM_TITLE_DOES_NOT_EXIST, null);
	}
	
	/**
	 * findTitle
	 * 
	 * @param gid - a title id
	 * @return A title in the Title Queue that matches the passed id or null if there
	 * 		was no match
	 */
	public Title findTitle(int gid) {
		// Linear scan that returns the first occupied slot whose title UID equals gid.
		Title retTitle = null; 
		
		for(int i = 0; i < mQmTitles.length; i++) {
			if (mQmTitles[i].getTitle() != null) {
				if (mQmTitles[i].getTitle().getUID() == gid) {
					retTitle = mQmTitles[i].getTitle();
					break;
				}
			}
		}
		
		return retTitle;
	}

	/**
	 * The video URL is required: if it is not a network URL or fails to parse, the method returns
	 * null and the whole title is rejected. Trick-play, audio and subtext URLs are optional, and a
	 * bad one is logged and skipped. The list order is video, trick play, audio, then subtext.
	 */
	private ArrayList<URL> verifyTitleURLs(Title title) {
		ArrayList<URL> titleURLs = new ArrayList<URL>();
		
		if (URLUtil.isNetworkUrl(title.getVideoAsset().getDownloadUrl())) {
			
			try {
				titleURLs.add(new URL(title.getVideoAsset().getDownloadUrl()));
			} catch (MalformedURLException e) {
				Log.d(TAG, "Found bad video URL, exit");
				return null;
			}
			
            if (title.getTrickPlayAsset() != null && URLUtil.isNetworkUrl(title.getTrickPlayAsset().getDownloadUrl())) {
                try {
                    titleURLs.add(new URL(title.getTrickPlayAsset().getDownloadUrl()));
                } catch (MalformedURLException e) {
                    Log.d(TAG, "Found bad trick play track URL, keep going");
                }
            }

			// getAudioAssets is iterated without a null check, unlike the trick-play and subtext
			// assets.
			for(AudioAsset tempAsset : title.getAudioAssets()) {
				if (URLUtil.isNetworkUrl(tempAsset.getDownloadUrl())) {
					
					try {
						titleURLs.add(new URL(tempAsset.getDownloadUrl()));
					} catch (MalformedURLException e) {
						Log.d(TAG, "Found bad audio URL, keep going");
					}
				}
			}

			if (title.getSubtextAsset() != null) {
				for(SubtextAsset tempAsset : title.getSubtextAsset()) {
					if (URLUtil.isNetworkUrl(tempAsset.getDownloadUrl())) {
						
						try {
							titleURLs.add(new URL(tempAsset.getDownloadUrl()));
						} catch (MalformedURLException e) {
							Log.d(TAG, "Found bad subtext URL, keep going");
						}
					}
				}
			}
		}
		else {
			titleURLs = null;
		}
		
		return titleURLs;
	}

	/**
	 * Replaces the shared instance; later getInstance calls return this one.
	 */
	public static void setInstance(QueueManager queueManager) {
		mInstance = queueManager;
	}

	public static QueueManager getInstance() {
		if (mInstance == null) {
			mInstance = new QueueManager();
		}
		
		return mInstance;
	}
	
	/**
	 * Cancels every downloader of each occupied slot but leaves the titles in their slots, so
	 * findTitle still returns them.
	 */
	public void shutdown() {
		for(int i = 0; i < mQmTitles.length; i++) {
			if (mQmTitles[i].getTitle() != null) {
				for(Iterator<Downloader> iter = mQmTitles[i].getDownloaders().iterator(); iter.hasNext();) {
					Downloader downloader = iter.next();
					downloader.cancel();
				}
			}
		}
	}
}
