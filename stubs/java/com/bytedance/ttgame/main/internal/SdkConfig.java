/* Stand-in for the host's SDK configuration, which no registry serves. */
package com.bytedance.ttgame.main.internal;

public class SdkConfig {
    public String appId;
}
