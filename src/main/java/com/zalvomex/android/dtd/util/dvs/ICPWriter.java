/*
 * Saves a byte array as a .icp file in a title folder, naming the file after the value
 * SmilTokenBuilder.getSmilGUIDFromTitleFolder returns for that folder. File-system errors are
 * logged and turned into a DTDException with FILE_NOT_FOUND or GENERAL_IO_EXCEPTION codes.
 */
package com.zalvomex.android.dtd.util.dvs;

import android.util.Log;

import com.zalvomex.android.dtd.download.AndroidDTDErrorCodes;
import com.zalvomex.android.dtd.download.DTDException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ICPWriter 
{

	private static final String TAG = "ICPWriter";

	public void writeICP(final byte[] data, final String fileLocation) throws DTDException
	{
		
		File icpFile = null;
		String smilGUID = SmilTokenBuilder.getSmilGUIDFromTitleFolder(fileLocation);
		// fileLocation is the parent directory, so the result is <folder>/<guid>.icp.
		icpFile = new File(fileLocation, smilGUID + ".icp");		

		try {
			// The DTDException is rethrown unchanged.
			writeTheICPFile(icpFile, data);
		} catch (DTDException e) {
			throw e;
		}
	}

	private void writeTheICPFile(File icpFile, byte[] data) throws DTDException
	{
		try
		{
			// FileOutputStream creates the file or truncates an existing one; it throws
			// FileNotFoundException when the path cannot be opened, for example when the folder
			// does not exist.
			OutputStream outStream = new BufferedOutputStream(new FileOutputStream(icpFile));
			outStream.write(data);
			outStream.close();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "The icpHeader file was not found, check your device for it's existence");
			throw new DTDException(AndroidDTDErrorCodes.FILE_NOT_FOUND, "ICP File Not Found!");
		} catch (IOException e) {
			Log.e(TAG, "The icpHeader file was not written, IOExecption....");
			throw new DTDException(AndroidDTDErrorCodes.GENERAL_IO_EXCEPTION, "Could not write ICPHeader file");
		}
		
	}
}
