/*
 * Also serves the other tests. host wires the stub registry and returns the service they use.
 * await drives Robolectric's main looper so that results posted there arrive inside a test. run
 * prints the album list, each album's emoticons, a download by id of e1 and e2, and an emoticon
 * built from JSON content, marking each picture as on disk or missing.
 */
package com.bytedance.ttgame.module.emoticon;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.SdkConfig;
import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import core.base.ModuleContext;
import g.wrapper.baselib.ttnet.NetworkClient;

/**
 * The host's part, under Robolectric (Android's stand-in here): it registers the host's services
 * and EmoticonService, starts the module and points the network at the emoticon server given as
 * -Demoticon.server, in the language -Demoticon.language; then run uses the service as a game would and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonExample {

    /** The host's current language. */
    static String language = "en";

    /**
     * registerService replaces existing entries in the shared ModuleManager, so each call rewires
     * the services. The app id is fixed at "1000" and the player's unique id at "player-1".
     * NetworkClient.baseUrl is a static field, so the last host call decides the server.
     */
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
                // Reads the static field on every call, so assigning language switches the host
                // language for later lookups.
                return language;
            }
        });
        // A lambda works here because IGameSdkConfigService declares a single method.
        ModuleManager.INSTANCE.registerService(IGameSdkConfigService.class, () -> "player-1");
        ModuleManager.INSTANCE.registerService(IEmoticonService.class, new EmoticonService());
        new Lifecycle().onInit(new ModuleContext());
        NetworkClient.baseUrl = serverUrl;
        return ModuleManager.INSTANCE.getService(IEmoticonService.class);
    }

    @Test
    public void run() throws Exception {
        // Without -Demoticon.server, the example talks to a server on local port 8090.
        IEmoticonService service = host(System.getProperty("emoticon.server", "http://localhost:8090"));
        language = System.getProperty("emoticon.language", language);
        EmoticonConfig config = new EmoticonConfig();
        config.serverId = "s1";
        config.roleId = "r1";
        // config comes before any other call. EmoticonServiceTest shows that calls made before it
        // give null or no answer.
        service.config(config);
        System.out.println("base path: " + service.getBasePath());

        Result<List<Album>> albums = await(service::loadAlbumList);
        System.out.println("albums: code " + albums.code + ", " + albums.message);
        // data is null on a failed load, so the loop falls back to an empty list.
        for (Album album : albums.data == null ? new ArrayList<Album>() : albums.data) {
            System.out.println("album " + album.albumId + ": " + service.getAlbumCurrentName(album)
                    + " / " + service.getAlbumCurrentDesc(album));
            for (Emoticon emoticon : album.albumEmoticons) {
                // Prints what getEmoticon returns for each listed emoticon, rather than the listed
                // object itself.
                print(service, service.getEmoticon(album.albumId, emoticon.emoticonId));
            }
        }

        // Asks for e1 and e2. EmoticonNetworkTest shows that only ids the server knows come back.
        Result<List<Emoticon>> downloaded = await(listener -> service.downloadEmoticonList(Arrays.asList("e1", "e2"), listener));
        System.out.println("downloaded: code " + downloaded.code + ", " + downloaded.message);
        for (Emoticon emoticon : downloaded.data) {
            print(service, emoticon);
        }
        System.out.println("from content:");
        // The content names its album under emoticon_album_id, not album_id.
        print(service, service.constructEmoticonWithContent("{\"emoticon_id\":\"e2\",\"emoticon_album_id\":\"a2\"}"));
    }

    /**
     * isFile shows whether the picture was actually stored at the path the service gave.
     */
    private static void print(IEmoticonService service, Emoticon emoticon) {
        System.out.println("  emoticon " + emoticon.emoticonId + " (" + service.getEmoticonCurrentName(emoticon) + "): "
                + emoticon.path + (new File(emoticon.path).isFile() ? " (on disk)" : " (missing)"));
    }

    /** Starts a call and runs the main thread until its listener has the result. */
    static <T> Result<T> await(Consumer<ResultListener<T>> call) throws InterruptedException {
        // AtomicReference makes the value set by the listener visible to this loop, whichever
        // thread sets it.
        AtomicReference<Result<T>> result = new AtomicReference<>();
        call.accept(result::set);
        // Polls at most 1000 times, 10 ms apart (about ten seconds). Each round idles the main
        // looper so that callbacks posted there run. If no result arrives in time, it returns
        // null.
        for (int i = 0; result.get() == null && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return result.get();
    }
}
