/*
 * Envelope for the emoticons-by-ids call: status code, message and emoticon list payload.
 */
package com.bytedance.ttgame.module.emoticon.net;

import androidx.annotation.Keep;

import com.bytedance.ttgame.module.emoticon.model.EmoticonsList;

@Keep
public class EmoticonsByIdsResponse {
    public int code;
    public String message;
    public EmoticonsList data;
}
