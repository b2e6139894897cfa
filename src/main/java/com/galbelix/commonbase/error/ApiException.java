package com.galbelix.commonbase.error;

/**
 * A request that reached the server but whose answer can't be used: a non-200 status, or no data.
 */
public class ApiException extends RuntimeException {

    public enum ApiErrorType {
        STATUS, EMPTY, FULL
    }

    /**
     * The error types under their other name.
     */
    public static final class ErrorType {
        public static final ApiErrorType STATUS = ApiErrorType.STATUS;
        public static final ApiErrorType EMPTY = ApiErrorType.EMPTY;
        public static final ApiErrorType FULL = ApiErrorType.FULL;
    }

    public final ApiErrorType mErrorType;
    public final String mUrl;
    public final String mServerMsg;
    private boolean reportable;
    private boolean handled;
    private boolean retryable;
    private boolean serverError;

    public ApiException(ApiErrorType errorType, String msg) {
        this(errorType, msg, null, null);
    }

    public ApiException(ApiErrorType errorType, String msg, String url, String serverMsg) {
        super(msg);
        mErrorType = errorType;
        mUrl = url;
        mServerMsg = serverMsg;
    }

    public ApiErrorType getErrorType() {
        return mErrorType;
    }

    public boolean isReportable() {
        return reportable;
    }

    public void setReportable(boolean reportable) {
        this.reportable = reportable;
    }

    /** True once a caller has shown the error, so later handlers stay quiet. */
    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    /** True when the server answered with an error status (not a network failure). */
    public boolean isServerError() {
        return serverError;
    }

    public void setServerError(boolean serverError) {
        this.serverError = serverError;
    }

    /** True when trying the request again may succeed. */
    public boolean isRetryable() {
        return retryable;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }
}
