/*
 * Integer result codes that the native calls return, that DCFTicketAdapter compares results
 * against, and that it passes to DTDException. Zero means success. The other codes are grouped by
 * hex prefix: 0x80001xxx, 0x80002xxx, 0x80003xxx, single 0x80004xxx and 0x80005xxx codes, and a
 * 0x9000000x internal block.
 */
package com.zalvomex.android.dtd.adapter;

public class DCFErrorCodes {
	/**
	 * Success is exactly zero, and every check in DCFTicketAdapter treats any other value as
	 * failure.
	 */
	public final static int DCF_ErrorNone           = 0x00000000;
	/**
	 * Hex literals with the top bit set are negative as Java ints, so 0x80001000 equals
	 * -2147479552. Compare codes with == only, never with < or >.
	 */
	public final static int DCF_ErrorGeneralError   = 0x80001000;

	public final static int DCF_ErrorTitleAlreadyExists = 0x80005001;

	public final static int DCF_ErrorBrokenConnectivity                             = 0x80001003;
	/**
	 * DCFTicketAdapter.removeLicense rethrows this code as DCF_ErrorInvalidContentId.
	 */
	public final static int DCF_ErrorInvalidParameter                               = 0x80001001;
	public final static int DCF_ErrorCannotDetermineRights                          = 0x80006001;
	public final static int DCF_ErrorNoSecureConnectivity                           = 0x80001004;
	public final static int DCF_ErrorNotSupported                                   = 0x80001005;
	public final static int DCF_ErrorInsufficientCapabilities                       = 0x80001002;
	/**
	 * Only for this code do getLicense, getRentalInfo and startRentalPeriod ask DCFNative for the
	 * last DVS service message to use as exception text.
	 */
	public final static int DCF_ServiceErrorFail                                    = 0x80001006;
	public final static int DCF_ServiceErrorAppUpdateRequired                       = 0x8000100B;
	public final static int DCF_ServiceErrorNoContinuePlayback                      = 0x80002005;
	public final static int DCF_ErrorNeedsLocale                                    = 0x80001008;
	public final static int DCF_ErrorNeedsLogin                                     = 0x80001007;
	public final static int DCF_ErrorNeedsLogout                                    = 0x8000100D;
	public final static int DCF_ErrorSendPulseWrongInterval                         = 0x80002006;
	public final static int DCF_ErrorNotEnoughDMD                                   = 0x8000100C;

	public final static int DCF_ErrorNoResumePoint                                  = 0x80002004;
	/**
	 * removeLicense keeps this code unchanged but gives it its own message.
	 */
	public final static int DCF_ErrorNotRental                                      = 0x80002003;
	public final static int DCF_ErrorRentalExpired                                  = 0x80002002;
	public final static int DCF_ErrorUnauthorized                                   = 0x80002001;

	public final static int DCF_ErrorSoapCallFailed                                 = 0x80004001;

	public final static int DCF_ErrorRegistrationIncomplete                         = 0x80003004;
	public final static int DCF_ErrorRegistrationNeverRegistered                    = 0x80003005;
	public final static int DCF_ErrorRegistrationRequiresDesktopCode                = 0x80003002;
	public final static int DCF_ErrorRegistrationRequiresPinCode                    = 0x80003001;
	public final static int DCF_ServiceErrorRegistrationRequiresConfirmation        = 0x80003003;
	public final static int DCF_ServiceErrorRegistrationMustDeregister              = 0x80003006;
	public final static int DCF_ServiceErrorRegistrationFlipLimitReached            = 0x80003007;
	public final static int DCF_ServiceErrorRegistrationMaxDeviceLimitReached       = 0x80003008;

	/**
	 * 0x7FFFFFFF is Integer.MAX_VALUE, so this constant is positive while every 0x8... and 0x9...
	 * code is negative.
	 */
	public final static int DCF_ErrorMax                                            = 0x7FFFFFFF;

	/**
	 * These five codes, 0x90000001 to 0x90000005, lie between DCF_ErrorInternalStartUsed and
	 * DCF_ErrorInternalStartUnused. removeLicense produces CorruptLPM and InvalidContentId by
	 * remapping native codes.
	 */
	public final static int DCF_ErrorCorruptLPM                                     = 0x90000005;
	public final static int DCF_ErrorInvalidContentId                               = 0x90000004;
	public final static int DCF_ErrorInternalOutOfMemory                            = 0x90000001;
	public final static int DCF_ErrorInternalKeyNotAvailable                        = 0x90000003;
	public final static int DCF_ErrorInternalInvalidConfig                          = 0x90000002;

	public final static int DCF_ErrorInputNonUTF8                                   = 0x8000100A;

	public static final int DCF_ErrorInternalStartUnused                            = 0x90001000;
	public static final int DCF_ErrorInternalStartUsed                              = 0x90000000;

}
