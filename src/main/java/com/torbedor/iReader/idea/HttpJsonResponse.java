package com.torbedor.iReader.idea;

/**
 * A parsed JSON reply of an idea request: the server's code and message, and the parsed body.
 */
public class HttpJsonResponse<T> {
    public int code;
    public String msg;
    public T body;
}
