/*
 * Checked exception that carries an AndroidDTDErrorCodes value with an optional wrapped exception
 * and message; HttpDownloader puts it in a Bundle, which works because Exception is Serializable.
 */
package com.zalvomex.android.dtd.download;

public class DTDException extends Exception {

    private Exception original;
    private String message;
    private int errorCode;

    public DTDException(int inErrorCode, Exception inOriginal) {
        original = inOriginal;
        errorCode = inErrorCode;
    }

    public DTDException(int inErrorCode, String inMessage) {
        message = inMessage;
        errorCode = inErrorCode;
    }

    public DTDException(int inErrorCode, Exception inOriginal, String inMessage) {
        errorCode = inErrorCode;
        message = inMessage;
    }

    public Exception getOriginal() {
        return original;
    }

    public void setOriginal(Exception inOriginal) {
        original = inOriginal;
    }

    /**
     * Returns only the stored message and ignores any cause, so an instance built from just a code
     * and an exception reports null.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String inMessage) {
        message = inMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int inErrorCode) {
        errorCode = inErrorCode;
    }
}
