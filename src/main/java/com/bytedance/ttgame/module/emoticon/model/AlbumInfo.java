/*
 * Gson-mapped album entry; each field reads the snake_case JSON key in its SerializedName, and
 * @Keep stops code shrinking from stripping or renaming fields that reflection-based parsing
 * needs.
 */
package com.bytedance.ttgame.module.emoticon.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

@Keep
public class AlbumInfo {

    @SerializedName("album_id")
    public String albumId;

    /**
     * Compared with the cached copy during merging; only a strictly higher value causes a new zip
     * download.
     */
    @SerializedName("album_version")
    public int albumVersion;

    @SerializedName("album_type")
    public int albumType;

    @SerializedName("album_names")
    public Map<String, String> albumNames;

    @SerializedName("album_descs")
    public Map<String, String> albumDescs;

    @SerializedName("album_cover")
    public String albumCoverId;

    @SerializedName("album_url")
    public String albumUrl;

    @SerializedName("album_create_time")
    public long albumCreateTime;

    @SerializedName("album_update_time")
    public long albumUpdateTime;

    @SerializedName("album_ext")
    public Map<String, String> albumExt;

    /**
     * Ascending sort key for the merged album list.
     */
    @SerializedName("album_order")
    public int albumOrder;

    @SerializedName("album_emoticons")
    public List<EmoticonInfo> albumEmoticons;
}
