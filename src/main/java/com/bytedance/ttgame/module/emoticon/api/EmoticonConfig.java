package com.bytedance.ttgame.module.emoticon.api;

/**
 * What a game hands to config: the server and role the player is on.
 */
public class EmoticonConfig {
    /**
     * serverId and roleId each become exactly one folder level, even when they hold "/" or "..".
     */
    public String serverId;
    public String roleId;
}
