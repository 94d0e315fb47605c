package com.bytedance.ttgame.module.emoticon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import emoticon.server.EmoticonServer;

@RunWith(RobolectricTestRunner.class)
public class EmoticonNetworkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private IEmoticonService service;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free port, which is read back from the server's address to
        // build the base URL.
        server = EmoticonServer.start(0, folder.getRoot());
        service = EmoticonExample.host("http://localhost:" + server.getAddress().getPort());
        EmoticonConfig config = new EmoticonConfig();
        config.serverId = "s1";
        config.roleId = "r1";
        service.config(config);
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once. The TemporaryFolder rule removes the data folder.
        server.stop(0);
    }

    private void write(String name, String content) throws IOException {
        Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Lists the albums, each "id:version" with one emoticon of the same name plus "e", in a zip holding content. */
    private void serveAlbums(String content, String... albums) throws IOException {
        StringBuilder list = new StringBuilder();
        for (String album : albums) {
            String[] idAndVersion = album.split(":");
            // Slashes in an id become underscores, so the zip stays a single file in the folder:
            // "../x" gives ".._x.zip". The album id keeps its slash.
            String zipName = idAndVersion[0].replace("/", "_") + ".zip";
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), zipName)))) {
                // For album "../x" the entry name "../xe" climbs out of the album folder, which
                // the test expects to be refused.
                zip.putNextEntry(new ZipEntry(idAndVersion[0] + "e"));
                zip.write(content.getBytes(StandardCharsets.UTF_8));
            }
            // Builds the JSON by hand with ids and versions inserted unescaped. For example,
            // "a1:2" gives
            // {"album_id":"a1","album_version":2,"album_url":"a1.zip","album_emoticons":[{"emoticon_id":"a1e"}]}.
            list.append(list.length() == 0 ? "" : ",").append("{\"album_id\":\"").append(idAndVersion[0])
                    .append("\",\"album_version\":").append(idAndVersion[1]).append(",\"album_url\":\"").append(zipName)
                    .append("\",\"album_emoticons\":[{\"emoticon_id\":\"").append(idAndVersion[0]).append("e\"}]}");
        }
        // Each call overwrites albums.json, so only the albums from the latest call are listed.
        // mode is always 1.
        write("albums.json", "{\"mode\":1,\"albums\":[" + list + "]}");
    }

    private String[] albumIds(Result<List<Album>> result) {
        // Throws when data is null, as on a failed load.
        return result.data.stream().map(album -> album.albumId).toArray(String[]::new);
    }

    /**
     * Reads a file relative to the player's resource folder, for example "a1/a1e".
     */
    private String text(String path) throws IOException {
        return new String(Files.readAllBytes(new File(service.getBasePath(), path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void loadAlbumListMergesTheServerListWithTheCache() throws Exception {
        serveAlbums("one", "a1:1", "a2:1");
        Result<List<Album>> first = EmoticonExample.await(service::loadAlbumList);
        assertArrayEquals(new String[]{"a1", "a2"}, albumIds(first));
        // The emoticon's path points at the unzipped entry, so its bytes are the served content.
        Emoticon emoticon = service.getEmoticon("a1", "a1e");
        assertEquals("one", new String(Files.readAllBytes(new File(emoticon.path).toPath()), StandardCharsets.UTF_8));

        // Next list: a1 moves to version 2, a2 is gone, and "../x" tries to unzip outside its
        // folder.
        serveAlbums("two", "a1:2", "../x:1");
        Result<List<Album>> second = EmoticonExample.await(service::loadAlbumList);
        // Only a1 remains: a2 left the server's list and ../x failed to install.
        assertArrayEquals(new String[]{"a1"}, albumIds(second));
        assertEquals("two", text("a1/a1e"));
        // An album dropped from the server's list disappears from disk and from lookups.
        assertFalse(new File(service.getBasePath(), "a2").exists());
        assertNull(service.getEmoticon("a2", "a2e"));
        // The folder above the base path holds only the role folder r1, so nothing from "../x"
        // escaped.
        File outside = new File(service.getBasePath()).getParentFile();
        assertArrayEquals(new String[]{"r1"}, outside.list());

        // Same version with new content: the files from version 2 must stay.
        serveAlbums("three", "a1:2");
        EmoticonExample.await(service::loadAlbumList);
        assertEquals("an equal version is not downloaded again", "two", text("a1/a1e"));

        serveAlbums("four", "a1:3");
        // With the zip gone, the server answers the version 3 download with 404.
        new File(folder.getRoot(), "a1.zip").delete();
        assertArrayEquals(new String[]{"a1"}, albumIds(EmoticonExample.await(service::loadAlbumList)));
        assertEquals("a failed download keeps the local album", "two", text("a1/a1e"));

        serveAlbums("five", "a1:3");
        // a1.zip becomes a zip with no entries, so version 3 installs without a1e. The next load
        // of the same list must fetch the album again, now with content "five".
        new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "a1.zip"))).close();
        EmoticonExample.await(service::loadAlbumList);
        serveAlbums("five", "a1:3");
        EmoticonExample.await(service::loadAlbumList);
        assertEquals("an album whose folder was not installed is downloaded again", "five", text("a1/a1e"));
    }

    @Test
    public void aRemoteErrorFallsBackToTheCachedAlbums() throws Exception {
        // With no albums.json and nothing cached, the server's own code 1 and message reach the
        // listener.
        Result<List<Album>> noCache = EmoticonExample.await(service::loadAlbumList);
        assertEquals(1, noCache.code);
        assertEquals("no album list", noCache.message);

        serveAlbums("one", "a1:1");
        EmoticonExample.await(service::loadAlbumList);
        // Without albums.json the server answers code 1. The listener must still get code 0 and
        // the cached albums.
        new File(folder.getRoot(), "albums.json").delete();
        Result<List<Album>> cached = EmoticonExample.await(service::loadAlbumList);
        assertEquals(0, cached.code);
        assertArrayEquals(new String[]{"a1"}, albumIds(cached));
    }

    @Test
    public void callersDuringOneLoadShareItsResultAndACallbackMayLoadAgain() throws Exception {
        serveAlbums("one", "a1:1");
        AtomicReference<Result<List<Album>>> first = new AtomicReference<>();
        AtomicReference<Result<List<Album>>> second = new AtomicReference<>();
        // Both loadAlbumList calls start before the first load finishes, so both listeners must
        // get the very same Result. The first listener starts another load from inside its
        // callback. That load must run anew, produce a different Result, and deliver it to await's
        // listener.
        Result<List<Album>> reloaded = EmoticonExample.await(listener -> {
            service.loadAlbumList(result -> {
                first.set(result);
                service.loadAlbumList(listener);
            });
            service.loadAlbumList(second::set);
        });
        assertNotNull(first.get());
        assertSame(first.get(), second.get());
        assertNotNull(reloaded);
        assertNotSame(first.get(), reloaded);
    }

    @Test
    public void downloadEmoticonListFetchesTheKnownEmoticons() throws Exception {
        // emoticons.json lists only e5. "unknown" is requested too and must be left out of the
        // result.
        write("e5.png", "picture");
        write("emoticons.json", "[{\"emoticon_id\":\"e5\",\"album_id\":\"a5\",\"emoticon_url\":\"e5.png\",\"emoticon_type\":1}]");
        Result<List<Emoticon>> result = EmoticonExample.await(
                listener -> service.downloadEmoticonList(Arrays.asList("e5", "unknown"), listener));

        assertEquals(1, result.data.size());
        Emoticon emoticon = result.data.get(0);
        assertEquals("picture", text("a5/e5"));
        // The picture lands at base/a5/e5, and the emoticon's path points there.
        assertEquals(new File(service.getBasePath(), "a5/e5"), new File(emoticon.path));
        // Downloaded emoticons are kept, so a lookup by id gives the same object.
        assertSame(emoticon, service.getEmoticon("a5", "e5"));
        // Content naming a known emoticon returns the stored object, whatever type or size the
        // content gives.
        assertSame(emoticon, service.constructEmoticonWithContent(
                "{\"emoticon_id\":\"e5\",\"emoticon_album_id\":\"a5\",\"emoticon_type\":9,\"emoticon_width\":1,\"emoticon_height\":1}"));
        assertTrue(new File(emoticon.path).isFile());
    }
}
