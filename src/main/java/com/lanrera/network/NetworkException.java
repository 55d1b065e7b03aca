/*
 * Unchecked wrapper used to rethrow I/O failures from synchronous HttpResultBean calls.
 */
package com.lanrera.network;

//网络异常，Throwable cause指定异常原因
public class NetworkException extends RuntimeException {

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
