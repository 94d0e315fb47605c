/*
 * Public album model: an id, names and descriptions keyed by language, and its emoticons.
 */
package com.bytedance.ttgame.module.emoticon.api.model;

import java.util.List;
import java.util.Map;

public class Album {
    public String albumId;
    public Map<String, String> albumNames;
    public Map<String, String> albumDescs;
    public List<Emoticon> albumEmoticons;
}
