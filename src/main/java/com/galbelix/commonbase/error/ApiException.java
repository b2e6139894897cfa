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
}
