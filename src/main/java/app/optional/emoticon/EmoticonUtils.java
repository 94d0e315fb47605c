/*
 * Helpers shared by the emoticon code: turning identity parts into single path segments, UTF-8
 * text files, JSON through one Gson, recursive delete, guarded unzip, and conversion of stored
 * infos into the public Album and Emoticon models. The file helpers don't throw on failure:
 * reading gives an empty string, writing only logs, and unzip returns false. The model builders
 * ask the passed EmoticonManager for each picture's path, so an emoticon's album id decides which
 * folder it points into.
 */
package app.optional.emoticon;

import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.bytedance.ttgame.module.emoticon.model.AlbumInfo;
import com.bytedance.ttgame.module.emoticon.model.EmoticonInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class EmoticonUtils {

    public static boolean debug = false;

    /**
     * Gson instances are thread-safe, so one instance serves every call.
     */
    private static final Gson GSON = new Gson();

    /**
     * One identity part as one path segment: separators and dots are percent-encoded, so neither
     * a "/" nor ".." adds a level.
     */
    public static String encodePath(String part) {
        // For example, "s/1" becomes "s%2F1" and ".." becomes "%2E%2E". URLEncoder leaves dots
        // alone, hence the replace. A null part becomes "null" through String.valueOf.
        try {
            return URLEncoder.encode(String.valueOf(part), "UTF-8").replace(".", "%2E");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception isn't expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    /** The file's text, or "" when it can't be read. */
    public static String readFile(String path) {
        // A missing file and an existing empty file both give "", so callers can't tell them
        // apart.
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Creates missing parent folders, then replaces the whole content. A write failure is only
     * logged.
     */
    public static void writeFile(String path, String content) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            EmoticonLogger.e(String.valueOf(e));
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file, which ends the recursion. Children are deleted
        // first because a folder must be empty before it can be deleted. Failed deletes are
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** Unzips into dirPath; false when the zip can't be read or an entry would land outside. */
    public static boolean unzip(String zipPath, String dirPath) {
        File dir = new File(dirPath);
        try (ZipFile zip = new ZipFile(zipPath)) {
            // The trailing separator stops a sibling with a longer name from passing the prefix
            // check. For example, folder "a1" must not accept "a1x/f".
            String base = dir.getCanonicalPath() + File.separator;
            for (ZipEntry entry : Collections.list(zip.entries())) {
                File target = new File(dir, entry.getName());
                // Canonical paths resolve "..", so an entry such as "../xe" falls outside base and
                // the whole unzip returns false. Entries already written stay on disk.
                if (!target.getCanonicalPath().startsWith(base)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A zip may list a file without its folder entry, so each file creates its own
                // parents.
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return true;
        } catch (IOException e) {
            EmoticonLogger.e(String.valueOf(e));
            return false;
        }
    }

    public static Album constructAlbum(EmoticonManager manager, AlbumInfo info) {
        Album album = new Album();
        album.albumId = info.albumId;
        album.albumNames = info.albumNames;
        album.albumDescs = info.albumDescs;
        // A null emoticon list in the info yields an empty list, never null.
        album.albumEmoticons = new ArrayList<>();
        if (info.albumEmoticons != null) {
            for (EmoticonInfo emoticonInfo : info.albumEmoticons) {
                // An album's emoticons live in its folder, whatever album id they carry.
                emoticonInfo.albumId = info.albumId;
                // The info object passed in is changed too: its emoticons now carry this album's
                // id.
                album.albumEmoticons.add(constructEmoticon(manager, emoticonInfo));
            }
        }
        return album;
    }

    public static Emoticon constructEmoticon(EmoticonManager manager, EmoticonInfo info) {
        Emoticon emoticon = new Emoticon();
        emoticon.emoticonId = info.emoticonId;
        emoticon.albumId = info.albumId;
        emoticon.emoticonType = info.emoticonType;
        emoticon.emoticonFormat = info.emoticonFormat;
        emoticon.emoticonWidth = info.emoticonWidth;
        emoticon.emoticonHeight = info.emoticonHeight;
        emoticon.emoticonExt = info.emoticonExt;
        emoticon.emoticonNames = info.emoticonNames;
        emoticon.emoticonDescs = info.emoticonDescs;
        // The manager turns the album id, emoticon id and format into the picture's file path.
        emoticon.path = manager.resolveAlbumPath(info.albumId, info.emoticonId, info.emoticonFormat);
        return emoticon;
    }
}
