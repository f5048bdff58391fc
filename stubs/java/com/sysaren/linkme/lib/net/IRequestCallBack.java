package com.sysaren.linkme.lib.net;

/**
 * Stand-in for the host's network library (lib.net): the callback of a request; the response is
 * null when the status is not successful.
 */
public interface IRequestCallBack<T> {
    void onResponse(BaseStatus status, T response);
}
