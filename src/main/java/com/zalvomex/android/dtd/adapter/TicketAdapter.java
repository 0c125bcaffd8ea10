/*
 * The license and rental operations that callers obtain through AdapterFactory. DCFTicketAdapter
 * implements them and reports each failure as a DTDException carrying a numeric result code.
 */
package com.zalvomex.android.dtd.adapter;

import com.zalvomex.android.dtd.download.DTDException;

/**
 * Facilities to getLicense, getRentalInfo, startRentalPeriod and removeLicense
 */
public interface TicketAdapter {
	
	public void release();
	
	public LicenseResponse getLicense(String icpFullURL) throws DTDException;

	public RentalInfo getRentalInfo(long contentId) throws DTDException;

	public void startRentalPeriod(long contentId, long secondsToReduceRentalPeriod)
			throws DTDException;

	public void removeLicense(long contentId) throws DTDException;
};
