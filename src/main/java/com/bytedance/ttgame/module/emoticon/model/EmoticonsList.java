/*
 * Wraps the emoticon_list array; downloadEmoticons treats a null list as empty.
 */
package com.bytedance.ttgame.module.emoticon.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class EmoticonsList {
    @SerializedName("emoticon_list")
    public List<EmoticonInfo> emoticonList;
}
