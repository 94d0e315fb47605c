package com.bytedance.ttgame.module.emoticon;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.SdkConfig;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import core.base.ModuleContext;
import g.wrapper.baselib.ttnet.NetworkClient;

/**
 * The host's part, under Robolectric (Android's stand-in here): it registers the host's services
 * and EmoticonService, starts the module and points the network at the emoticon server.
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonExample {

    /** The host's current language. */
    static String language = "en";

    static IEmoticonService host(String serverUrl) {
        SdkConfig sdkConfig = new SdkConfig();
        sdkConfig.appId = "1000";
        ModuleManager.INSTANCE.registerService(IMainInternalService.class, new IMainInternalService() {
            @Override
            public Context getAppContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public SdkConfig getSdkConfig() {
                return sdkConfig;
            }

            @Override
            public String getCurrentLanguage() {
                return language;
            }
        });
        ModuleManager.INSTANCE.registerService(IGameSdkConfigService.class, () -> "player-1");
        ModuleManager.INSTANCE.registerService(IEmoticonService.class, new EmoticonService());
        new Lifecycle().onInit(new ModuleContext());
        NetworkClient.baseUrl = serverUrl;
        return ModuleManager.INSTANCE.getService(IEmoticonService.class);
    }

    /** Starts a call and runs the main thread until its listener has the result. */
    static <T> Result<T> await(Consumer<ResultListener<T>> call) throws InterruptedException {
        AtomicReference<Result<T>> result = new AtomicReference<>();
        call.accept(result::set);
        for (int i = 0; result.get() == null && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return result.get();
    }
}
