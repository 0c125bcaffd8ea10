package com.zalvomex.android.dtd.util.dvs;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Utility class to extract file data out of a URL.
 */
public class URLUtils
{
	
	/**
	 * Extracts and returns the file name from a URL.
	 * 
	 * @param src string representation of the URL.
	 * 
	 * @return String a string containing the file name extracted from the 
	 * URL. If for any reason the URL is malformed an empty string is returned.
	 */	
	public static String getFileNameFromURL(String src)
	{
		String fileName = "";
		try
		{
			URL url = new URL(src);
			fileName = url.getFile();
		}
		catch (MalformedURLException ex)
		{
			ex.printStackTrace();
		}
		
		return fileName;
	}

	/**
	 * Extracts and returns the file path from a URL.
	 * 
	 * @param src string representation of the URL.
	 * 
	 * @return String a string containing the file path extracted from the 
	 * URL. If for any reason the URL is malformed an empty string is returned.
	 */	
	public static String getFilePathFromURL(String src)
	{
		String path = "";
		try
		{
			URL url = new URL(src);
			// Unlike getFile, this drops the query, so the same URL gives "/a/b.mp4".
			path = url.getPath();
		}
		catch (MalformedURLException ex)
		{
			ex.printStackTrace();
		}
		
		return path;
	}
}
