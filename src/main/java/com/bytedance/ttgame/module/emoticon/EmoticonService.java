/*
 * Implements the emoticon service interface as a thin front over one EmoticonManager. config must
 * be called first: it builds the manager and sets EmoticonUtils.debug from a stored debug switch.
 * Until then the lookup, load and download calls return null or do nothing, or throw
 * IllegalStateException when debug is on. The four name and description getters pick a localized
 * string by current language, then zh-Hans for "zh", then a "default" entry.
 */
package com.bytedance.ttgame.module.emoticon;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;

import app.optional.emoticon.EmoticonManager;
import app.optional.emoticon.EmoticonUtils;

import java.util.List;
import java.util.Map;

public class EmoticonService implements IEmoticonService {

    private static final String TAG = "EmoticonService";

    /**
     * Replaced wholesale by each config call, which discards the previous manager's caches; tasks
     * already running still finish on the old manager.
     */
    EmoticonManager mManager;

    @Override
    public void config(@NonNull EmoticonConfig config) {
        mManager = new EmoticonManager(config);
        //调试模式标记
        EmoticonUtils.debug = isDebug(ModuleManager.INSTANCE.getService(IMainInternalService.class).getAppContext());
    }

    /**
     * Reads the debug_flag_open preference only if the debug service interface class loads; a
     * missing class throws ClassNotFoundException, which is caught and yields false, as does any
     * other exception.
     */
    private boolean isDebug(Context context) {
        boolean isDebug = false;
        try {
            //仅当调试模块存在时才读取调试开关
            Class.forName("com.bytedance.ttgame.module.debug.api.IDebugService");

            SharedPreferences sp = context.getSharedPreferences("shared_prefs_doraemon",
                    Context.MODE_PRIVATE);
            isDebug = sp.getBoolean("debug_flag_open", false);
        } catch (Exception e) {
            isDebug = false;
        }
        return isDebug;
    }

    @Override
    public EmoticonConfig getConfig() {
        if (mManager == null) {
            return null;
        }
        return mManager.getConfig();
    }

    /**
     * Throws only when debug is on; otherwise it returns silently and each caller's own null check
     * decides the outcome.
     */
    private void checkIllegalState() {
        if(mManager == null) {
            if(EmoticonUtils.debug) {
                throw new IllegalStateException("should call config method first.");
            }
        }
    }

    @Override
    public String getBasePath() {
        checkIllegalState();
        if (mManager == null) {
            return null;
        }
        return mManager.getBasePath();
    }

    @Override
    public Emoticon getEmoticon(String albumId, String emoticonId) {
        checkIllegalState();
        if (mManager == null) {
            return null;
        }
        return mManager.getEmoticon(albumId, emoticonId);
    }

    @Override
    public void loadAlbumList(@NonNull ResultListener<List<Album>> listener) {
        checkIllegalState();
        if (mManager == null) {
            return;
        }
        mManager.loadAlbumList(listener);
    }

    @Override
    public Emoticon constructEmoticonWithContent(Map map) {
        checkIllegalState();
        if (mManager == null) {
            return null;
        }
        return mManager.constructEmoticon(map);
    }

    @Override
    public Emoticon constructEmoticonWithContent(String content) {
        checkIllegalState();
        if (mManager == null) {
            return null;
        }
        // The parsed map's numeric values are read through Number by constructEmoticon; a null
        // parse result makes it return null.
        Map map = EmoticonUtils.fromJson(content, Map.class);
        return mManager.constructEmoticon(map);
    }

    @Override
    public void downloadEmoticonList(List<String> emoticon_ids, ResultListener<List<Emoticon>> listener) {
        checkIllegalState();
        if (mManager == null) {
            return;
        }
        mManager.downloadEmoticons(emoticon_ids, listener);
    }

    /**
     * Lookup order: exact current-language key, then "zh-Hans" when the language is exactly "zh",
     * then "default". Example: language "zh" with names {zh-Hans: A, default: B} gives A, language
     * "fr" gives B, and without a default key the result is null.
     */
    @Override
    public String getAlbumCurrentName(Album album) {
        if(album == null) {
            return null;
        }
        if(album.albumNames != null) {
            String currentLanguage = ModuleManager.INSTANCE.getService(IMainInternalService.class).getCurrentLanguage();
            if(album.albumNames.containsKey(currentLanguage)) {
                return album.albumNames.get(currentLanguage);
            }
            if("zh".equals(currentLanguage)) {
                if(album.albumNames.containsKey("zh-Hans")) {
                    return album.albumNames.get("zh-Hans");
                }
            }
            return album.albumNames.get("default");
        }
        return null;
    }

    /**
     * Same fallback order as getAlbumCurrentName, applied to albumDescs.
     */
    @Override
    public String getAlbumCurrentDesc(Album album) {
        if(album == null) {
            return null;
        }
        if(album.albumDescs != null) {
            String currentLanguage = ModuleManager.INSTANCE.getService(IMainInternalService.class).getCurrentLanguage();
            if(album.albumDescs.containsKey(currentLanguage)) {
                return album.albumDescs.get(currentLanguage);
            }
            if("zh".equals(currentLanguage)) {
                if(album.albumDescs.containsKey("zh-Hans")) {
                    return album.albumDescs.get("zh-Hans");
                }
            }
            return album.albumDescs.get("default");
        }
        return null;
    }

    /**
     * Same fallback order, applied to emoticonNames.
     */
    @Override
    public String getEmoticonCurrentName(Emoticon emoticon) {
        if(emoticon == null) {
            return null;
        }
        if(emoticon.emoticonNames != null) {
            String currentLanguage = ModuleManager.INSTANCE.getService(IMainInternalService.class).getCurrentLanguage();
            if(emoticon.emoticonNames.containsKey(currentLanguage)) {
                return emoticon.emoticonNames.get(currentLanguage);
            }
            if("zh".equals(currentLanguage)) {
                if(emoticon.emoticonNames.containsKey("zh-Hans")) {
                    return emoticon.emoticonNames.get("zh-Hans");
                }
            }
            return emoticon.emoticonNames.get("default");
        }
        return null;
    }

    /**
     * Same fallback order, applied to emoticonDescs.
     */
    @Override
    public String getEmoticonCurrentDesc(Emoticon emoticon) {
        if(emoticon == null) {
            return null;
        }
        if(emoticon.emoticonDescs != null) {
            String currentLanguage = ModuleManager.INSTANCE.getService(IMainInternalService.class).getCurrentLanguage();
            if(emoticon.emoticonDescs.containsKey(currentLanguage)) {
                return emoticon.emoticonDescs.get(currentLanguage);
            }
            if("zh".equals(currentLanguage)) {
                if(emoticon.emoticonDescs.containsKey("zh-Hans")) {
                    return emoticon.emoticonDescs.get("zh-Hans");
                }
            }
            return emoticon.emoticonDescs.get("default");
        }
        return null;
    }
}
