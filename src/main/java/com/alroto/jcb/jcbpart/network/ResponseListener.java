package com.alroto.jcb.jcbpart.network;

public interface ResponseListener<T> {

    void onSuccess(T response);

    void onInfo(T message);

    void onFailure(T error);

    void onServerError(T error);
}
