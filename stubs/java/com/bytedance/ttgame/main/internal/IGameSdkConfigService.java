/* Stand-in for the host's SDK configuration service, which no registry serves. */
package com.bytedance.ttgame.main.internal;

/** The player's unique id on this app. */
public interface IGameSdkConfigService {
    String getUniqueId();
}
