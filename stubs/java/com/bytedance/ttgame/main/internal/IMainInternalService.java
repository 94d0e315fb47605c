/* Stand-in for the host's main service, which no registry serves. */
package com.bytedance.ttgame.main.internal;

import android.content.Context;

/** The host's app context, its SDK configuration and the player's current language. */
public interface IMainInternalService {

    Context getAppContext();

    SdkConfig getSdkConfig();

    String getCurrentLanguage();
}
