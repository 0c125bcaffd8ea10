/*
 * Mutable holder of twelve string parameters for a ticket request, serialized to a flat JSON
 * object that TicketCreator sends as the POST body. The constructor gives every field a non-null
 * starting value, so an unset field is sent as an empty string or a default rather than being
 * absent.
 */
package com.zalvomex.android.dtd.ticket;

import org.json.JSONException;
import org.json.JSONStringer;

public class TicketRequest 
{
	private String mMerchantTitleId;
	private String mAccountLinkId;
	private String mPrice;
	private String mCurrency;
	private String mContentLicenseId;
	private String mLanguageCode;
	private String mCountryCode;	
	private String mStreamId;
	private String mMerchantTransactionId;
	private String mDownloadConfirmationEmail;
	private String mProviderName;
	private String mPassword;
		
	/**
	 * Defaults are currency "USD", language "en", country "US" and confirmation email "N"; every
	 * other field starts as an empty string.
	 */
	public TicketRequest() {
		mMerchantTitleId = "";
		mAccountLinkId = "";
		mPrice = "";
		mCurrency = "USD";
		mContentLicenseId = "";
		mLanguageCode = "en";
		mCountryCode = "US";
		mStreamId = "";
		mMerchantTransactionId = "";
		// Sent as the downloadConfirmationEmail value, so the default asks for no confirmation
		// email unless a caller sets otherwise.
		mDownloadConfirmationEmail = "N";
		mProviderName = "";
		mPassword = "";
	}

	public String getMerchantTitleId() {
		return mMerchantTitleId;
	}

	public void setMerchantTitleId(String mMerchantTitleId) {
		this.mMerchantTitleId = mMerchantTitleId;
	}

	public String getAccountLinkId() {
		return mAccountLinkId;
	}

	public void setAccountLinkId(String mAccountLinkId) {
		this.mAccountLinkId = mAccountLinkId;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String mPrice) {
		this.mPrice = mPrice;
	}

	public String getCurrency() {
		return mCurrency;
	}

	public void setCurrency(String mCurrency) {
		this.mCurrency = mCurrency;
	}

	public String getContentLicenseId() {
		return mContentLicenseId;
	}

	public void setContentLicenseId(String mContentLicenseId) {
		this.mContentLicenseId = mContentLicenseId;
	}

	public String getLanguageCode() {
		return mLanguageCode;
	}

	public void setLanguageCode(String mLanguageCode) {
		this.mLanguageCode = mLanguageCode;
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public void setCountryCode(String mCountryCode) {
		this.mCountryCode = mCountryCode;
	}

	public String getStreamId() {
		return mStreamId;
	}

	public void setStreamId(String mStreamId) {
		this.mStreamId = mStreamId;
	}

	public String getMerchantTransactionId() {
		return mMerchantTransactionId;
	}

	public void setMerchantTransactionId(String mMerchantTransactionId) {
		this.mMerchantTransactionId = mMerchantTransactionId;
	}

	public String getDownloadConfirmationEmail() {
		return mDownloadConfirmationEmail;
	}

	public void setDownloadConfirmationEmail(String mDownloadConfirmationEmail) {
		this.mDownloadConfirmationEmail = mDownloadConfirmationEmail;
	}
	
	public String getProviderName() {
		return mProviderName;
	}

	public void setProviderName(String mProviderName) {
		this.mProviderName = mProviderName;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	/**
	 * Writes the fields as one JSON object in a fixed key order, with each key matching the field
	 * name minus its m prefix; every value is written as a JSON string, so price stays a string
	 * such as "4.99".
	 */
	public String getJsonString() {
		JSONStringer js = new JSONStringer();
		try {
			js.object()
				.key("merchantTitleId").value(this.mMerchantTitleId)
				.key("accountLinkId").value(this.mAccountLinkId)
				.key("price").value(this.mPrice)
				.key("currency").value(this.mCurrency)
				.key("contentLicenseId").value(this.mContentLicenseId)
				.key("languageCode").value(this.mLanguageCode)
				.key("countryCode").value(this.mCountryCode)
				.key("streamId").value(this.mStreamId)
				.key("merchantTransactionId").value(this.mMerchantTransactionId)
				.key("downloadConfirmationEmail").value(this.mDownloadConfirmationEmail)
				.key("providerName").value(this.mProviderName)
				.key("password").value(this.mPassword)
			.endObject();
		} catch (JSONException e) {
			// The exception is only printed and not rethrown, so the caller receives whatever the
			// stringer holds at that point.
			e.printStackTrace();
		}		
		return js.toString();
	}
}
