package com.zalvomex.android.dtd.util.dvs;

/**
 * Plain result holder. The setters are protected, so only subclasses and this package can change
 * values after construction.
 */
public class Response {
	/**
	 * Value of the HTTP response code for a request.
	 */
	private int mResponseCode;
	
	/**
	 * Value of the HTTP response message for a request.
	 */
	private String mResponseMessage;
	
	/**
	 * The body of a HTTP response message, e.g unwrapped Json string.
	 */
	private String mResponseBody;
	
	/**
	 * Default constructor.
	 */
	public Response() {
		
	}
	
	/**
	 * Initializes an instance of Response.
	 * @param responseCode
	 * @param responseMessage
	 * @param responseBody
	 */
	public Response(int responseCode, String responseMessage, String responseBody) {
		// Goes through the protected setters, so subclass overrides of them run during
		// construction. The no-argument constructor leaves code 0 and message and body null.
		setResponseCode(responseCode);
		setResponseMessage(responseMessage);
		setResponseBody(responseBody);
	}

	/**
	 * 
	 * @return the HTTP response code
	 */
	public int getResponseCode() {
		return mResponseCode;
	}

	/**
	 * Sets the HTTP response code.
	 * @param responseCode
	 */
	protected void setResponseCode(int responseCode) {
		this.mResponseCode = responseCode;
	}

	/**
	 * 
	 * @return HTTP response message
	 */
	public String getResponseMessage() {
		return mResponseMessage;
	}

	/**
	 * Sets HTTP response message
	 * @param responseMessage
	 */
	protected void setResponseMessage(String responseMessage) {
		this.mResponseMessage = responseMessage;
	}

	/**
	 * 
	 * @return Body of the HTTP response.
	 */
	public String getResponseBody() {
		return mResponseBody;
	}
	
	/**
	 * Sets HTTP response body
	 * @param responseBody
	 */
	protected void setResponseBody(String responseBody) {
		this.mResponseBody = responseBody;
	}
}
