/*
 * Checked exception that keeps an error code and an error text apart from the combined exception
 * message. Callers read the parts back with getErrorCode and getErrorMessage. The no-argument and
 * cause-only constructors leave both parts null.
 */
package com.zalmeren.pci.exception;

public class InvokeServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    private String _errorCode;

    private String _errorMessage;

    public InvokeServiceException() {

    }

    public InvokeServiceException(String errorCode) {

        super(errorCode);
        _errorCode = errorCode;
    }

    public InvokeServiceException(String errorCode, String errorMessage) {
        // The message joins the code and the text with a colon. For example, code "E01" with text
        // "timeout" gives the message "E01:timeout", while the getters still return "E01" and
        // "timeout" separately.
        super(errorCode + ":" + errorMessage);
        _errorCode = errorCode;
        _errorMessage = errorMessage;
    }

    public InvokeServiceException(String errorCode, String errorMessage, Throwable cause) {

        super(errorCode + ":" + errorMessage, cause);
        _errorCode = errorCode;
        _errorMessage = errorMessage;
    }

    /**
     * Only the code is kept here, so getErrorMessage returns null.
     */
    public InvokeServiceException(String errorCode, Throwable cause) {

        super(errorCode, cause);
        _errorCode = errorCode;
    }

    public InvokeServiceException(Throwable cause) {

        super(cause);
    }

    public String getErrorCode() {

        return _errorCode;
    }

    public String getErrorMessage() {

        return _errorMessage;
    }
}
