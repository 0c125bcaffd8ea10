package com.zalvomex.android.dtd.download;

import com.zalvomex.android.dtd.entity.Title;
import com.zalvomex.android.dtd.util.dvs.ICPWriter;
import com.zalvomex.android.dtd.util.dvs.SmilWriter;

import java.io.File;
import java.io.IOException;

/**
 * Utility class that provides methods to write the smil and icp files for hosting the
 * title being obtained. 
 */
public class PrepareTitleForDownload {
	public PrepareTitleForDownload() {
	}

	public String prepareTitle(Title title, File downloadRoot) throws DTDException {
		/*
		 * Create subfolder to hold title
		 * Create ICP files for title 
		 * Create smil for title
		 * return path where playback file can be found
		 */

		String destinationFolder = createDownloadFolder(title, downloadRoot);
		// Both writers need the folder created above to exist.
		writeICP(title, destinationFolder);
		writeSmil(title, destinationFolder);
		return destinationFolder;
	}
	
	/**
	 * Gets the folder part of the full smil file location and name.
	 * @param localSmilPathAndFileName
	 * The full pathname of the smil file including the filename.
	 * 
	 * @return
	 * A string containing the smil folder name.
	 */
	public static String findPath(String localSmilPathAndFileName) {
		File localFile = new File(localSmilPathAndFileName);
		return localFile.getParent().toString();
	}

	
	private String createDownloadFolder(Title title, File destinationFolder) throws DTDException {
		/*
		 * Create folder to match passed title
		 */
		String outputDestination = destinationFolder.toString();
		outputDestination += File.separator;
		outputDestination += "DTD";
		File titlesRoot = new File(outputDestination);
		outputDestination += File.separator;
		outputDestination += title.getName();
		File smilDestination = new File(outputDestination);
		// A title name containing "..", such as "../x" resolving next to DTD, is rejected here
		// before any folder is created.
		if (!isWithin(titlesRoot, smilDestination)) {
			throw new DTDException(AndroidDTDErrorCodes.NULL_FOLDER_EXCEPTION, null, "Could not create the folder to hold the title");
		}
		if (smilDestination.mkdirs())
			return outputDestination;

		// mkdirs returns false when the folder already exists, so an existing directory is
		// accepted and reused.
		if (smilDestination.isDirectory()) {
			return outputDestination;
		} else {
			throw new DTDException(AndroidDTDErrorCodes.NULL_FOLDER_EXCEPTION, null, "Could not create the folder to hold the title");
		}
	}


	private void writeICP(Title title, String destinationFolder) throws DTDException {
		/*
		 * Create ICP files 
		 */
		ICPWriter icpWriter = new ICPWriter();
		try {
			icpWriter.writeICP(title.getIcpHeader(), destinationFolder);
		} catch (DTDException e) {
			throw new  DTDException(AndroidDTDErrorCodes.ICP_FILE_WRITE_FAILURE, "Could not write ICP file");
		}
		return;
	}

	private void writeSmil(Title title, String destinationFolder) throws DTDException {
		SmilWriter smilWriter = new SmilWriter();
		File smil = new File(destinationFolder, title.getName() + ".smil");
		if (!isWithin(new File(destinationFolder), smil)) {
			throw new DTDException(AndroidDTDErrorCodes.SMIL_FILE_WRITE_FAILURE, "Could not write SMIL file");
		}
		
		try {
			smilWriter.writeSMIL(smil, title);
		} catch (DTDException e) {
			throw new DTDException(AndroidDTDErrorCodes.SMIL_FILE_WRITE_FAILURE, "Could not write SMIL file");
		}
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The separator is
	 * appended so a base of /sd/DTD does not accept /sd/DTDx, and the base itself never counts as
	 * within it. A path that cannot be resolved counts as outside.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
