// Stand-in for xUtils 2 (com.lidroid.xutils), no registry serves it:
// the failure handed to RequestCallBack.onFailure; the code is the HTTP status, or 0 for an I/O error.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
