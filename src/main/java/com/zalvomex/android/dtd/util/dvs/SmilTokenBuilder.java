package com.zalvomex.android.dtd.util.dvs;

import java.io.File;

/**
 *
 * Utility class to create and main the token used to identify a specific SMIL file
 *
 */
public class SmilTokenBuilder {

    private static final String FULL_PATH_PREFIX = "SMIL:" + "file://";
    private static final String SMIL_PREFIX = "SMIL:";
    private static final String PATH_PREFIX = "file://";

    /**
     * Creates a unique token identifying the smil file
     *
     * @param absoluteLocalFilePath - The file path to the smil file to identify
     * @return A unique token
     */
    public static String build(String absoluteLocalFilePath) {
        return FULL_PATH_PREFIX + absoluteLocalFilePath;
    }

    /**
     * Extracts the file path, including its file:// prefix, from a SMIL token.
     */
    public static String getPathFromSmilToken(String smilToken) {
        int absolutePathStartOffset = SMIL_PREFIX.length();
        return smilToken.substring(absolutePathStartOffset);
    }

    public static String getLocalPathFromSmilToken(String smilToken) {
        int absolutePathStartOffset = FULL_PATH_PREFIX.length();
        String path = null;
        if (smilToken != null && !smilToken.isEmpty()) {
            path = smilToken.substring(absolutePathStartOffset);
        }
        return path;
    }

    /**
     * Extracts the folder part of a SMIL file path.
     */
    public static String getFolder(String smilFilePath) {
        int startIndex = smilFilePath.indexOf("/") + 2;

        int endIndex = smilFilePath.lastIndexOf("/");
        return smilFilePath.substring(startIndex, endIndex);
    }

    public static String getSmilGUIDFromTitleFolder(String smilFilePath) {
        int closeChart = smilFilePath.length() - 1;
        smilFilePath.substring(closeChart);
        int openChart = smilFilePath.lastIndexOf("/") + 1;
        return smilFilePath.substring(openChart);
    }

    public static String build(String smilGuid, File titlePath) {
        String folder = titlePath.toString();
        folder += File.separator;
        folder += "DTD";
        folder += File.separator;
        folder += smilGuid;

        File smilFolder = new File(folder);

        File smilFile = new File(smilFolder, smilGuid + ".smil");
        return build(smilFile.toString());
    }

}
