/*
 * Wraps the emoticon server's three calls behind one shared instance: the album list, emoticon
 * infos by id, and a file download. Both JSON calls send the same four identity fields and copy
 * the server's code, message and data into a Result. Any exception thrown while building or
 * running a request is logged and becomes code -1, with the exception's text as the message and no
 * data. The download streams the response body into a file and reports success as a boolean.
 */
package app.optional.emoticon;

import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.model.AlbumsConfig;
import com.bytedance.ttgame.module.emoticon.model.EmoticonsList;
import com.bytedance.ttgame.module.emoticon.net.EmoticonsByIdsResponse;
import com.bytedance.ttgame.module.emoticon.net.FetchResponse;
import com.bytedance.ttgame.module.emoticon.net.IEmoticonApi;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import g.wrapper.baselib.ttnet.NetworkClient;
import g.wrapper.baselib.ttnet.fs;

/**
 * The emoticon server's calls; nothing throws to callers: a failed call is a non-zero code with a
 * message, a failed download is false.
 */
public final class EmoticonRepository {

    /**
     * Every exception maps to this code. Codes the server sends are passed through unchanged.
     */
    private static final int ERROR_CODE = -1;
    private static final EmoticonRepository INSTANCE = new EmoticonRepository();

    /**
     * One API proxy, created when the singleton is built and shared by all three calls.
     */
    private final IEmoticonApi api = NetworkClient.create(IEmoticonApi.class);

    public static EmoticonRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a fresh map on every call, because downloadEmoticons adds its ids to the returned
     * map.
     */
    private static Map<String, Object> identity(String appId, String sdkOpenId, String serverId, String roleId) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("sdk_open_id", sdkOpenId);
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        return params;
    }

    /**
     * Result declares no constructor, so the fields are set one by one.
     */
    private static <T> Result<T> result(int code, String message, T data) {
        Result<T> result = new Result<>();
        result.code = code;
        result.message = message;
        result.data = data;
        return result;
    }

    /**
     * The message is the exception's toString, for example the class name followed by its message.
     * The same text goes to the error log.
     */
    private static <T> Result<T> failure(Exception e) {
        EmoticonLogger.e(String.valueOf(e));
        return result(ERROR_CODE, String.valueOf(e), null);
    }

    public Result<AlbumsConfig> fetchAlbums(String appId, String sdkOpenId, String serverId, String roleId) {
        try {
            FetchResponse response = api.fetch(identity(appId, sdkOpenId, serverId, roleId)).execute();
            return result(response.code, response.message, response.data);
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * All ids go in as one list under emoticon_ids. Encoding that list is left to the API
     * interface.
     */
    public Result<EmoticonsList> downloadEmoticons(String appId, String sdkOpenId, String serverId, String roleId, List<String> ids) {
        Map<String, Object> params = identity(appId, sdkOpenId, serverId, roleId);
        params.put("emoticon_ids", ids);
        try {
            EmoticonsByIdsResponse response = api.downloadEmoticons(params).execute();
            return result(response.code, response.message, response.data);
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * Creates missing folders first. Any existing file at destPath is replaced. Any failure logs
     * the URL and returns false.
     */
    public boolean downloadFile(String url, String destPath) {
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        try {
            fs body = api.downloadFile(url, new HashMap<>(), new ArrayList<>()).execute();
            // Try-with-resources closes the body stream even when the copy throws.
            try (InputStream in = body.in) {
                Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (Exception e) {
            EmoticonLogger.e("download failed: " + url + ", " + e);
            return false;
        }
    }
}
