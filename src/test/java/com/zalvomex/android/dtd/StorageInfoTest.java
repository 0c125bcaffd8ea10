package com.zalvomex.android.dtd;

import static org.junit.Assert.*;

import android.os.Environment;

import com.zalvomex.android.dtd.storage.AbstractStorageInfo.StorageOption;
import com.zalvomex.android.dtd.storage.StorageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Free space on the external storage, in bytes. */
@RunWith(RobolectricTestRunner.class)
public class StorageInfoTest {

	@Test
	public void freeSpaceIsAvailableBlocksTimesBlockSize() {
		// more than an int can hold once multiplied
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 3000000, 2000000, 1000000);
		assertEquals(1000000d * ShadowStatFs.BLOCK_SIZE, new StorageInfo().getAvailableDiskSpace(StorageOption.SD_CARD), 0);
	}
}
