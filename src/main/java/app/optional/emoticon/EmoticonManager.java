/*
 * Keeps one player's emoticon state: a storage directory per user, server and role, fixed at
 * construction, plus in-memory maps of albums and emoticons keyed by id. loadAlbumList fetches the
 * server album list and merges it with the JSON config cached on disk, downloading and unpacking
 * changed album zips. It then rewrites that config and rebuilds the album map. downloadEmoticons
 * fetches single emoticon files into album folders. getEmoticon and constructEmoticon only read
 * these maps, so they find entries only after a load or download has filled them. Album and
 * emoticon ids from the server are checked to keep their paths under the base directory before any
 * download, unzip or delete uses them.
 */
package app.optional.emoticon;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.bytedance.ttgame.module.emoticon.model.AlbumInfo;
import com.bytedance.ttgame.module.emoticon.model.AlbumsConfig;
import com.bytedance.ttgame.module.emoticon.model.EmoticonInfo;
import com.bytedance.ttgame.module.emoticon.model.EmoticonsList;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EmoticonManager {

    /**
     * Identity sent with every server request, set once through setIdentity in the constructor.
     */
    private String sdkOpenId;
    private String roleId;
    private String appId;
    private String serverId;
    /**
     * Always ends with a separator, so callers append names directly, e.g. base + "config" or base
     * + albumId + ".zip".
     */
    private String resourceBasePath;

    /**
     * Album cache keyed by albumId, rebuilt by each completed loadAlbumList; the synchronized
     * wrapper makes single get, put and clear calls atomic, not multi-step sequences.
     */
    private Map<String, Album> albums = Collections.synchronizedMap(new HashMap<>());
    /**
     * Emoticon cache keyed by emoticonId alone, filled by downloadEmoticons and lazily by
     * getEmoticon.
     */
    private Map<String, Emoticon> emoticons = Collections.synchronizedMap(new HashMap<>());
    private EmoticonConfig config;

    /**
     * The app context, app id and unique id come from registered module services, while server and
     * role ids come from config. They are read only here, so later changes to the config's fields
     * do not move the storage directory.
     */
    public EmoticonManager(EmoticonConfig config) {
        EmoticonLogger.d("EmoticonManager constructor");
        this.config = config;
        setIdentity(ModuleManager.INSTANCE.getService(IMainInternalService.class).getAppContext(),
                ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig().appId,
                ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUniqueId(),
                config.serverId,
                config.roleId);
    }

    /**
     * Stores the request ids, then derives the storage directory from the same ids.
     */
    private void setIdentity(Context context, String appId, String sdkOpenId, String serverId, String roleId) {
        this.appId = appId;
        this.sdkOpenId = sdkOpenId;
        this.serverId = serverId;
        this.roleId = roleId;
        updateResourceBasePath(context, sdkOpenId, serverId, roleId);
    }

    public EmoticonConfig getConfig() {
        return config;
    }

    //更新资源文件保存路径
    private void updateResourceBasePath(Context context, String uid, String serverId, String roleId) {
        // getExternalFilesDir gives the app-specific "emoticons" folder on external storage; the
        // per-identity subfolders below it are only named here, not created.
        String basePath = context.getExternalFilesDir("emoticons").getPath();
        // Each id goes through EmoticonUtils.encodePath before becoming a folder name, giving
        // <files>/emoticons/<uid>/<server>/<role>/.
        this.resourceBasePath = basePath
                + File.separator
                + EmoticonUtils.encodePath(uid)
                + File.separator
                + EmoticonUtils.encodePath(serverId)
                + File.separator
                + EmoticonUtils.encodePath(roleId)
                + File.separator;
        EmoticonLogger.d("updateResourceBasePath mResourceBasePath:" + this.resourceBasePath);
    }

    /**
     * Canonicalizes both paths, collapsing "." and "..", then requires the target to lie strictly
     * below the base. Example: base /d/emoticons/u/s/r with id "../x" resolves to
     * /d/emoticons/u/s/x, which lacks the prefix /d/emoticons/u/s/r/, so the result is false. An
     * empty id resolves to the base itself and is also rejected. An IOException is logged and
     * counts as outside.
     */
    private boolean isInsideBasePath(String path) {
        try {
            String base = new File(resourceBasePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            EmoticonLogger.e(String.valueOf(e));
            return false;
        }
    }


    /**
     * True while a load task is running, so concurrent loadAlbumList calls share that task instead
     * of starting another.
     */
    private boolean loading = false;
    /**
     * Listeners waiting for the running load; being a set, a listener registered twice before
     * completion gets one callback.
     */
    private Set<ResultListener<List<Album>>> albumListeners = new CopyOnWriteArraySet<>();

    /**
     * 加载专辑列表：拉取服务器专辑列表，与本地缓存合并并下载专辑zip包，完成后回调所有等待的监听
     */
    public void loadAlbumList(@NonNull ResultListener<List<Album>> listener) {
        // The listener is queued before the loading check, so a call made mid-load still receives
        // that load's result.
        albumListeners.add(listener);
        if(loading) {
            return;
        }
        loading = true;
        EmoticonExecutor.execute(new EmoticonTask<Result<List<Album>>>() {
            @Override
            public Result<List<Album>> execute() {
                // The fetch status is not checked yet: a failed fetch still falls through to the
                // local cache below.
                Result<AlbumsConfig> response = EmoticonRepository.getInstance().fetchAlbums(appId, sdkOpenId, serverId, roleId);
                AlbumsConfig responseData = response.data;
                //merge
                List<AlbumInfo> localAlbumList = null;
                // The merged list from the last mode-1 merge is cached on disk as JSON; missing,
                // empty or unparsable content leaves localAlbumList null.
                String localContent = EmoticonUtils.readFile(resourceBasePath + "config");
                if(!TextUtils.isEmpty(localContent)) {
                    try {
                        AlbumsConfig result = EmoticonUtils.fromJson(localContent, AlbumsConfig.class);
                        if (result != null) {
                            localAlbumList = result.albums;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        EmoticonLogger.e(String.valueOf(e));
                    }
                }
                // This early return carries only code and message with data unset, whereas every
                // later path sets data to a list, possibly empty.
                if(localAlbumList == null && response.code != 0) { //没有本地缓存,并且远端返回了错误信息
                    Result<List<Album>> result = new Result<>();
                    result.code = response.code;
                    result.message = response.message;
                    return result;
                }
                List<AlbumInfo> mergeAlbums = null;
                // responseData can be null, for instance on a failed fetch with a local cache, and
                // then the cached list is used as-is. mergeAlbums returns null for any mode other
                // than 1, which likewise keeps the cached list and leaves the config file
                // untouched.
                if (responseData != null) {
                    mergeAlbums = mergeAlbums(responseData.mode, localAlbumList, responseData.albums);
                    if (mergeAlbums != null) {
                        localAlbumList = mergeAlbums;
                        responseData.albums = mergeAlbums;
                        // The whole response, with albums replaced by the merged list, is
                        // persisted, so the next load compares versions against the entries that
                        // were kept.
                        EmoticonUtils.writeFile(resourceBasePath + "config", EmoticonUtils.toJson(responseData));
                    }
                }
                if (mergeAlbums == null) {
                    mergeAlbums = localAlbumList;
                }
                // Both caches are emptied before rebuilding, so albums dropped by the merge and
                // emoticons taken from old album objects stop being returned by getEmoticon.
                clearCache();
                Result<List<Album>> result = new Result<>();
                List<Album> albums = new ArrayList<>();
                if(mergeAlbums != null) {
                    for (AlbumInfo albumInfo : mergeAlbums) {
                        Album album = EmoticonUtils.constructAlbum(EmoticonManager.this, albumInfo);
                        albums.add(album);
                        // Albums sharing an albumId overwrite each other in the map but all stay
                        // in the returned list.
                        EmoticonManager.this.albums.put(album.albumId, album);
                    }
                }
                result.data = albums;
                return result;
            }
        }, new TaskCallback<Result<List<Album>>>() {
            @Override
            public void onComplete(Result<List<Album>> result) {
                // Reset and cleared before notifying so a listener may start a new load from its callback.
                EmoticonManager.this.loading = false;
                // The listeners notified here are copied out and removed from the set, so none of
                // them is kept for the next load.
                List<ResultListener<List<Album>>> listeners = new ArrayList<>(albumListeners);
                albumListeners.clear();
                for (ResultListener<List<Album>> albumListener : listeners) {
                    if(albumListener != null) {
                        albumListener.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * Albums are matched by albumId. Local ids missing remotely have their folders deleted, and
     * remote ids that are new or carry a higher albumVersion are downloaded; unchanged remote
     * entries are kept without touching disk. Example: local {A v1, B v2} and remote {A v2, C v1}
     * delete B's folder and download A and C. If C fails and A succeeds, the result is [A v2],
     * because C has no local fallback.
     */
    private List<AlbumInfo> mergeAlbums(int mode, List<AlbumInfo> localAlbums, List<AlbumInfo> remoteAlbums) {
        if (mode == 1) {
            // A later entry with a duplicate albumId replaces the earlier one in these maps.
            Map<String, AlbumInfo> localAlbumMap = new HashMap<>();
            if (localAlbums != null) {
                for (AlbumInfo localAlbum : localAlbums) {
                    localAlbumMap.put(localAlbum.albumId, localAlbum);
                }
            }
            Map<String, AlbumInfo> remoteAlbumMap = new HashMap<>();
            if (remoteAlbums != null) {
                for (AlbumInfo remoteAlbum : remoteAlbums) {
                    remoteAlbumMap.put(remoteAlbum.albumId, remoteAlbum);
                }
            }
            Set<String> remoteDeletes = new HashSet<>();
            Set<String> remoteUpdates = new HashSet<>();

            for (AlbumInfo localAlbum : localAlbumMap.values()) {
                if (!remoteAlbumMap.containsKey(localAlbum.albumId)) {
                    remoteDeletes.add(localAlbum.albumId);
                }
            }
            for (AlbumInfo remoteAlbum : remoteAlbumMap.values()) {
                if (!localAlbumMap.containsKey(remoteAlbum.albumId)) {
                    remoteUpdates.add(remoteAlbum.albumId);
                } else {
                    AlbumInfo localAlbum = localAlbumMap.get(remoteAlbum.albumId);
                    // An equal or lower remote version keeps the local copy; only a strictly
                    // higher version triggers a download.
                    if (localAlbum == null || localAlbum.albumVersion < remoteAlbum.albumVersion) {
                        remoteUpdates.add(remoteAlbum.albumId);
                    }
                }
            }
            //删除本地缓存
            for(String deleteAlbumId : remoteDeletes) {
                // Ids that would resolve outside the base directory are logged and skipped rather
                // than deleted.
                if (!isInsideBasePath(resourceBasePath + deleteAlbumId)) {
                    EmoticonLogger.e("invalid album id: " + deleteAlbumId);
                    continue;
                }
                EmoticonUtils.deleteFile(new File(resourceBasePath + deleteAlbumId));
            }
            //拉取远程缓存
            List<AlbumInfo> results = new ArrayList<>();
            if(remoteAlbums != null) {
                for (AlbumInfo remoteAlbum : remoteAlbums) {
                    if(remoteUpdates.contains(remoteAlbum.albumId)) {
                        // The zip lands at <base><id>.zip and is unpacked into <id>_tmp/, so the
                        // live <id>/ folder stays intact until unpacking succeeds.
                        String destFilepath = resourceBasePath + remoteAlbum.albumId + ".zip";
                        String dirPath = resourceBasePath + remoteAlbum.albumId + "_tmp/"; //先解压到tmp目录下
                        // All three derived paths must pass; a failed check counts as a failed
                        // download, so the album falls back to its local entry.
                        boolean validPath = isInsideBasePath(resourceBasePath + remoteAlbum.albumId)
                                && isInsideBasePath(destFilepath)
                                && isInsideBasePath(dirPath);
                        if(!validPath) {
                            EmoticonLogger.e("invalid album id: " + remoteAlbum.albumId);
                        }
                        // Short-circuit: downloadFile is not called when the path check failed.
                        boolean downloadSuccess = validPath && EmoticonRepository.getInstance().downloadFile(remoteAlbum.albumUrl, destFilepath);
                        if(downloadSuccess) {
                            //unzip
                            boolean result = EmoticonUtils.unzip(destFilepath, dirPath);
                            EmoticonLogger.i("unZip file :" + destFilepath + ", to:" + dirPath + ", result:" + result);
                            if(result) {
                                // The unpacked tmp folder replaces <id>/ by deleting the old
                                // folder and then renaming; a failed rename marks the album failed
                                // so its local entry is used.
                                File targetDir = new File(resourceBasePath + remoteAlbum.albumId + "/");
                                //如果存在旧的,删除
                                if(targetDir.exists()) {
                                    EmoticonUtils.deleteFile(targetDir);
                                }
                                File tmpDir = new File(dirPath);
                                //重命名
                                boolean renameResult = tmpDir.renameTo(targetDir);
                                if(!renameResult) {
                                    EmoticonLogger.e("process rename failed, tmpPath: " + dirPath);
                                    result = false;
                                }
                            }
                            // From here downloadSuccess means downloaded, unpacked and renamed.
                            downloadSuccess = result;
                        }
                        if(downloadSuccess) {
                            results.add(remoteAlbum);
                        } else {
                            // A brand-new album that failed is dropped, while an existing one
                            // keeps its previous entry and version, so the next load tries it
                            // again.
                            if(localAlbumMap.containsKey(remoteAlbum.albumId)) {
                                results.add(localAlbumMap.get(remoteAlbum.albumId));
                            }
                        }
                    } else {
                        results.add(remoteAlbum);
                    }
                }
            }
            // Ascending albumOrder; Collections.sort is stable, so equal orders keep the server's
            // order.
            Collections.sort(results, new Comparator<AlbumInfo>() {
                @Override
                public int compare(AlbumInfo o1, AlbumInfo o2) {
                    return o1.albumOrder - o2.albumOrder;
                }
            });
            return results;
        }
        return null;
    }

    /**
     * Produces <base><albumId>/<emoticonId>, the same layout downloadEmoticons writes to.
     */
    public String resolveAlbumPath(String albumId, String emoticonId, String emoticonFormat) {
        return resourceBasePath + albumId + File.separator + emoticonId;
    }

    /**
     * 下载表情文件
     */
    public void downloadEmoticons(List<String> emoticonIds, ResultListener<List<Emoticon>> listener) {
        EmoticonExecutor.execute(new EmoticonTask<Result<List<Emoticon>>>() {
            @Override
            public Result<List<Emoticon>> execute() {
                Result<EmoticonsList> response = EmoticonRepository.getInstance().downloadEmoticons(appId, sdkOpenId, serverId, roleId, emoticonIds);
                EmoticonsList emoticonsList = response.data;

                Result<List<Emoticon>> result = new Result<>();
                // Code and message are copied before any file download, so a success code can
                // arrive with fewer emoticons than requested.
                result.code = response.code;
                result.message = response.message;

                List<EmoticonInfo> emoticonInfos = new ArrayList<>();
                if (emoticonsList != null && emoticonsList.emoticonList != null) {
                    emoticonInfos.addAll(emoticonsList.emoticonList);
                }
                final List<Emoticon> emoticons = new ArrayList<>();
                for (EmoticonInfo emoticonInfo : emoticonInfos) {
                    // Each entry's albumId and emoticonId decide where its file goes; paths
                    // escaping the base directory are logged and skipped.
                    String destFilePath = resourceBasePath + emoticonInfo.albumId + File.separator + emoticonInfo.emoticonId;
                    if (!isInsideBasePath(destFilePath)) {
                        EmoticonLogger.e("invalid emoticon path: " + destFilePath);
                        continue;
                    }
                    // Files download one after another inside this task; a failed file is simply
                    // left out of result.data.
                    boolean downloadSuccess = EmoticonRepository.getInstance().downloadFile(emoticonInfo.emoticonUrl, destFilePath);
                    if (downloadSuccess) {
                        Emoticon emoticon = EmoticonUtils.constructEmoticon(EmoticonManager.this, emoticonInfo);
                        emoticons.add(emoticon);
                        EmoticonManager.this.emoticons.put(emoticon.emoticonId, emoticon);
                    }
                }
                result.data = emoticons;
                return result;
            }
        }, new TaskCallback<Result<List<Emoticon>>>() {
            @Override
            public void onComplete(Result<List<Emoticon>> result) {
                // With a null listener the result is dropped.
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Builds an Emoticon from a map with snake_case keys, such as parsed JSON. A cached instance
     * found by getEmoticon wins, so the map's other fields are ignored when the ids are already
     * known. Numbers are read through Number, so both integer and floating values work. A missing
     * numeric key throws inside the try; it is logged and the partly filled object is still
     * returned. A newly built emoticon is not added to the cache.
     */
    public Emoticon constructEmoticon(Map map) {
        if(map == null) {
            return null;
        }
        String emoticonId = (String) map.get("emoticon_id");
        String albumId = (String) map.get("emoticon_album_id");
        Emoticon emoticon = getEmoticon(albumId, emoticonId);
        if(emoticon == null) {
            try {
                emoticon = new Emoticon();
                emoticon.emoticonId = emoticonId;
                emoticon.albumId = albumId;
                emoticon.emoticonType = ((Number) map.get("emoticon_type")).intValue();
                emoticon.emoticonFormat = (String) map.get("emoticon_format");
                emoticon.emoticonWidth = ((Number) map.get("emoticon_width")).doubleValue();
                emoticon.emoticonHeight = ((Number) map.get("emoticon_height")).doubleValue();
                if(map.containsKey("emoticon_ext")) {
                    try {
                        // The ext value is turned into a string and parsed as a String-to-String
                        // map; a parse failure leaves emoticonExt unset without affecting fields
                        // already filled.
                        String extInfoStr = String.valueOf(map.get("emoticon_ext"));
                        Type type = new TypeToken<Map<String, String>>() {
                        }.getType();
                        emoticon.emoticonExt = EmoticonUtils.fromJson(extInfoStr, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                        EmoticonLogger.e(String.valueOf(e));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                EmoticonLogger.e(String.valueOf(e));
            }
        }
        return emoticon;
    }

    /**
     * Only the in-memory maps are cleared; files on disk and the cached config remain.
     */
    public void clearCache() {
        albums.clear();
        emoticons.clear();
    }

    public String getBasePath() {
        return resourceBasePath;
    }

    /**
     * Returns null if either id is null. The cache is checked by emoticonId alone, so a hit is
     * returned even if its albumId differs from the one passed. Otherwise the album's list is
     * scanned and the match cached; with no match in either place the result is null.
     */
    public Emoticon getEmoticon(String albumId, String emoticonId) {
        if(albumId == null || emoticonId == null) {
            return null;
        }
        if(emoticons.containsKey(emoticonId)) {
            Emoticon cache = emoticons.get(emoticonId);
            if(cache != null) {
                return cache;
            }
        }
        Album album = albums.get(albumId);
        if(album != null && album.albumEmoticons != null) {
            for (Emoticon emoticon : album.albumEmoticons) {
                if(emoticon != null && TextUtils.equals(emoticon.emoticonId, emoticonId)) {
                    emoticons.put(emoticonId, emoticon);
                    return emoticon;
                }
            }
        }
        return null;
    }
}
