/*
 * Four outcome callbacks for a request: session expiry, info, failure and success.
 */
package com.alroto.jcb.jcbpart.network;

public interface ResponseListener<T> {

    void onSessionExpired(T message);

    void onInfo(T message);

    void onFailure(T error);

    void onSuccess(T response);
}
