package com.bytedance.ttgame.module.emoticon.api;

/**
 * code 0 with data on success; otherwise a non-zero code and a message.
 */
public class Result<T> {
    /**
     * EmoticonRepository gives -1 when the call throws. Otherwise it passes on the server's code.
     */
    public int code;
    public String message;
    public T data;
}
