/*
 * Gson-mapped details of one emoticon from the emoticons-by-ids call, read through the snake_case
 * keys in each SerializedName.
 */
package com.bytedance.ttgame.module.emoticon.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

@Keep
public class EmoticonInfo {

    @SerializedName("emoticon_key")
    public String emoticonKey;

    @SerializedName("emoticon_id")
    public String emoticonId;

    @SerializedName("emoticon_url")
    public String emoticonUrl;

    @SerializedName("emoticon_type")
    public int emoticonType;

    @SerializedName("emoticon_format")
    public String emoticonFormat;

    @SerializedName("emoticon_order")
    public int emoticonOrder;

    @SerializedName("emoticon_width")
    public double emoticonWidth;

    @SerializedName("emoticon_height")
    public double emoticonHeight;

    @SerializedName("emoticon_names")
    public Map<String, String> emoticonNames;

    @SerializedName("emoticon_descs")
    public Map<String, String> emoticonDescs;

    @SerializedName("emoticon_ext")
    public Map<String, String> emoticonExt;

    /**
     * Together with emoticonId, decides the download path <base><albumId>/<emoticonId>; a path
     * leaving the base directory makes the entry skipped.
     */
    @SerializedName("album_id")
    public String albumId;
}
