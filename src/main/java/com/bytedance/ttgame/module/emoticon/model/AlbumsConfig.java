/*
 * Album list payload; merging happens only when mode equals 1.
 */
package com.bytedance.ttgame.module.emoticon.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AlbumsConfig {
    public int mode;
    public List<AlbumInfo> albums;
}
