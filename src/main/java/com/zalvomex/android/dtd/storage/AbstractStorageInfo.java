package com.zalvomex.android.dtd.storage;

public interface AbstractStorageInfo
{
	/**
	 * Only the SD card location is defined, so callers always pick it explicitly.
	 */
	enum StorageOption {
		SD_CARD
	}
	
	// Returns free disk space.
	double getAvailableDiskSpace(StorageOption storageOption);
}
