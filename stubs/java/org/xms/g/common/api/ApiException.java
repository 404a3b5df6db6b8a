// Stand-in for org.xms.g.common.api.ApiException (adapter layer): a failure with a status code.
package org.xms.g.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    /** The status code. */
    public int a() {
        return statusCode;
    }
}
