/*
 * Reports free space on external storage as a double byte count; SD_CARD is the only option, and
 * the method returns 0 for any option the switch does not handle.
 */
package com.zalvomex.android.dtd.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.Serializable;

public class StorageInfo implements AbstractStorageInfo, Serializable
{
	private static final long serialVersionUID = 0;
	
	@Override
	public double getAvailableDiskSpace(StorageOption storageOption) {

	    double diskSpace = 0d;
	    
	    switch (storageOption) {
		case SD_CARD:
		{
			String path =  Environment.getExternalStorageDirectory().getPath();
			StatFs stat = new StatFs(path);
	        // The double cast makes the multiplication run in floating point, so 1,000,000 free
	        // blocks of 4096 bytes gives 4.096e9 rather than an overflowed int.
	        diskSpace = stat.getAvailableBlocks() * (double)stat.getBlockSize();
			break;
		} 
	    }
	    
	    return diskSpace;
	}


}
