/*
 * Implements TicketAdapter by driving DCFNative in two steps per operation. First it calls
 * initialize with a fixed provisioning string and the "us"/"en" locale, then the specific call:
 * download, initializeRental, startRentalPeriod or removeLicense. Any nonzero code stops the
 * operation with a DTDException carrying that code. For DCF_ServiceErrorFail the message comes
 * from the native layer, with a fixed text as fallback. On success, results are read back through
 * DCFNative's argument-less getters.
 */
package com.zalvomex.android.dtd.adapter;

import com.zalvomex.android.dtd.download.DTDException;

/**
 * An adapter class for DCF Native Ticket library
 */
public class DCFTicketAdapter implements TicketAdapter {

	/**
	 * By default this is the shared DCFNative singleton; the second constructor takes an explicit
	 * instance instead.
	 */
	private DCFNative requester;

	private static final String TAG = "TicketAdapter";

	public DCFTicketAdapter() {
		this.requester = DCFNative.getInstance();
	}

	public DCFTicketAdapter(DCFNative requester) {
		this.requester = requester;
	}
	
	public void release() {
		// Releases the native object behind this DCFNative, which affects every adapter holding
		// the same reference.
		requester.releaseInstance();
	}

	public LicenseResponse getLicense(String icpFullURL) throws DTDException {
		int retValue = 0;

		// Variable fields
		String provBlob = "YOUR_PROVISIONING_BLOB";
		String country = "us";
		String language = "en";

		// Initialize DCF
		retValue = requester.initialize(provBlob, country, language);
		// If the libraries failed to load, initialize returns 22. That is not
		// DCF_ServiceErrorFail, so it surfaces here as a DTDException with code 22 and the fixed
		// text.
		if (retValue != DCFErrorCodes.DCF_ErrorNone) {
			String errorString = "";
			if (retValue == DCFErrorCodes.DCF_ServiceErrorFail) {
				errorString = requester.getLastDVSServiceErrorMessage();
			}
			// The native message may be null or empty, and then the fixed text is used. Codes
			// other than DCF_ServiceErrorFail never query it.
			if (errorString == null || errorString.isEmpty()) {
				errorString = "ICP_Initialize failed.";
			}
			throw new DTDException(retValue, errorString);
		}

		// Download the ICP
		retValue = requester.download(icpFullURL);
		if (retValue != DCFErrorCodes.DCF_ErrorNone) {
			String errorString = "";
			if (retValue == DCFErrorCodes.DCF_ServiceErrorFail) {
				errorString = requester.getLastDVSServiceErrorMessage();
			}
			if (errorString == null || errorString.isEmpty()) {
				errorString = "ICP_Download failed.";
			}
			throw new DTDException(retValue, errorString);
		}

		// getLicenseResponse returns null only when loading failed, and in that case initialize
		// has already thrown above.
		return requester.getLicenseResponse();
	}

	public RentalInfo getRentalInfo(long contentId) throws DTDException {

		int retValue = 0;

		// Variable fields
		String provBlob = "YOUR_PROVISIONING_BLOB";
		String country = "us";
		String language = "en";

		// Initialize DCF
		retValue = requester.initialize(provBlob, country, language);

		if (retValue != DCFErrorCodes.DCF_ErrorNone) {
			String errorString = null;
			if (retValue == DCFErrorCodes.DCF_ServiceErrorFail) {
				errorString = requester.getLastDVSServiceErrorMessage();
			}
			if (errorString == null || errorString.isEmpty()) {
				errorString = "ICP_Initialize failed.";
			}
			throw new DTDException(retValue, errorString);
		}

		// Initialize Rental
		retValue = requester.initializeRental(contentId);
		// A failure here has already reset DCFNative's stored rental ID to 0 before this exception
		// is thrown.
		if (retValue != DCFErrorCodes.DCF_ErrorNone) {
			String errorString = null;
			if (retValue == DCFErrorCodes.DCF_ServiceErrorFail) {
				errorString = requester.getLastDVSServiceErrorMessage();
			}
			if (errorString == null || errorString.isEmpty()) {
				errorString = "ICP_InitializeRental failed.";
			}
			throw new DTDException(retValue, errorString);
		}

		// Get rental details
		return requester.getRentalInfo();
	}

	public void startRentalPeriod(long contentId,
			long secondsToReduceRentalPeriod) throws DTDException {
		int retValue = 0;

		// Variable fields
		String provBlob = "YOUR_PROVISIONING_BLOB";
		String country = "us";
		String language = "en";

		// Initialize DCF
		retValue = requester.initialize(provBlob, country, language);

		if (retValue != DCFErrorCodes.DCF_ErrorNone) {
			String errorString = null;
			if (retValue == DCFErrorCodes.DCF_ServiceErrorFail) {
				errorString = requester.getLastDVSServiceErrorMessage();
			}
			if (errorString == null || errorString.isEmpty()) {
				errorString = "ICP_Initialize failed.";
			}
			throw new DTDException(retValue, errorString);
		}

		// Start the rental period
		retValue = requester.startRentalPeriod(contentId, secondsToReduceRentalPeriod);
		// contentId and secondsToReduceRentalPeriod go to native unchanged, with no range check on
		// this side.
		if (retValue != DCFErrorCodes.DCF_ErrorNone) {
			String errorString = null;
			if (retValue == DCFErrorCodes.DCF_ServiceErrorFail) {
				errorString = requester.getLastDVSServiceErrorMessage();
			}
			if (errorString == null || errorString.isEmpty()) {
				errorString = "Start Rental Period failed.";
			}
			throw new DTDException(retValue, errorString);
		}
	}

	public void removeLicense(long contentId) throws DTDException {

		int retValue = 0;
		// Variable fields
		String provBlob = "YOUR_PROVISIONING_BLOB";
		String country = "us";
		String language = "en";

		// Initialize DCF
		retValue = requester.initialize(provBlob, country, language);
		// Unlike the other operations, an initialize failure here always gets the fixed text; the
		// native service message is not consulted.
		if (retValue != DCFErrorCodes.DCF_ErrorNone) {
			throw new DTDException(retValue, "ICP_Initialize failed.");
		}

		// Remove the license
		retValue = requester.removeLicense(contentId);
		if (retValue != DCFErrorCodes.DCF_ErrorNone) {
			String errorString = null;

			// Codes are remapped before the throw. DCF_ErrorInvalidParameter (0x80001001) leaves
			// as DCF_ErrorInvalidContentId (0x90000004) with the zero-ID message, and
			// DCF_ErrorGeneralError becomes DCF_ErrorCorruptLPM. DCF_ErrorNotRental keeps its
			// code.
			if (retValue == DCFErrorCodes.DCF_ErrorInvalidParameter) {
				retValue = DCFErrorCodes.DCF_ErrorInvalidContentId;
				errorString = "Content ID cannot be zero.";
			} else if (retValue == DCFErrorCodes.DCF_ErrorGeneralError) {
				retValue = DCFErrorCodes.DCF_ErrorCorruptLPM;
				errorString = "Unable to initialize LPM.";
			} else if (retValue == DCFErrorCodes.DCF_ErrorNotRental) {
				errorString = "This is not valid rental or licensed content.";
			}

			// Any other nonzero code keeps its value and gets the generic text.
			if (errorString == null || errorString.isEmpty()) {
				errorString = "Remove license failed.";
			}
			throw new DTDException(retValue, errorString);
		}

	}
};
