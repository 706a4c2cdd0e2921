/*
 * Server status values, each tied to a numeric code; ApiClient routes replies by them.
 */
package com.alroto.jcb.jcbpart.network;

public enum ResultCode {

    FAIL(0),
    SUCCESS(1),
    NODATA(2),
    NOMOREDATA(3),
    DUPLICATE(4),
    INTERNAL_SERVER_ERROR(5),
    INVALID_AUTH_TOKEN(6),
    UNKNOWNERROR(100);

    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

}
