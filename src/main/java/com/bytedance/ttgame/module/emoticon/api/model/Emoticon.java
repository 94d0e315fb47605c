/*
 * Public emoticon model in plain fields: ids, type, format, size, extra key-value data, names and
 * descriptions keyed by language, and the local file path.
 */
package com.bytedance.ttgame.module.emoticon.api.model;

import java.util.Map;

public class Emoticon {
    public String emoticonId;
    public String albumId;
    public int emoticonType;
    public String emoticonFormat;
    public double emoticonWidth;
    public double emoticonHeight;
    public Map<String, String> emoticonExt;
    public Map<String, String> emoticonNames;
    public Map<String, String> emoticonDescs;
    /** The picture's file, under the player's resource folder. */
    public String path;
}
