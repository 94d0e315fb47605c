/*
 * Checks the service with no server needed: host points the network at localhost port 1, and no
 * test here relies on a fetch. The tests cover how config turns the identity into folders,
 * building an emoticon from JSON or map content, choosing names and descriptions for the host
 * language, and what each call does before config.
 */
package com.bytedance.ttgame.module.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.bytedance.ttgame.module.emoticon.api.EmoticonConfig;
import com.bytedance.ttgame.module.emoticon.api.IEmoticonService;
import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EmoticonServiceTest {

    /**
     * JUnit creates a new instance for each test method, so this field initializer registers a
     * fresh service per test.
     */
    private final IEmoticonService service = EmoticonExample.host("http://localhost:1");

    private static EmoticonConfig config(String roleId) {
        EmoticonConfig config = new EmoticonConfig();
        config.serverId = "s1";
        config.roleId = roleId;
        return config;
    }

    @Test
    public void configPutsOneFolderLevelPerIdentityPart() throws Exception {
        // A role of ".." and a server of "s/1" would climb up or add a level if used as raw path
        // parts.
        EmoticonConfig config = config("..");
        config.serverId = "s/1";
        service.config(config);

        assertSame(config, service.getConfig());
        File emoticons = RuntimeEnvironment.getApplication().getExternalFilesDir("emoticons").getCanonicalFile();
        // Canonical paths make both sides comparable, whatever relative parts or links the raw
        // paths hold.
        File base = new File(service.getBasePath()).getCanonicalFile();
        // The layout is emoticons/player-1/server/role, so the player id sits two levels above
        // base and the emoticons folder three.
        assertEquals("player-1", base.getParentFile().getParentFile().getName());
        assertEquals(emoticons, base.getParentFile().getParentFile().getParentFile());
    }

    @Test
    public void constructEmoticonWithContentBuildsAnUnknownEmoticon() {
        service.config(config("r1"));

        // The album id is read from emoticon_album_id, and emoticon_ext comes through as a string
        // map.
        Emoticon fromJson = service.constructEmoticonWithContent("{\"emoticon_id\":\"e9\",\"emoticon_album_id\":\"a9\","
                + "\"emoticon_type\":2,\"emoticon_format\":\"gif\",\"emoticon_width\":64,\"emoticon_height\":32,"
                + "\"emoticon_ext\":{\"k\":\"v\"}}");
        assertEquals("e9", fromJson.emoticonId);
        assertEquals("a9", fromJson.albumId);
        assertEquals(2, fromJson.emoticonType);
        assertEquals("gif", fromJson.emoticonFormat);
        assertEquals(64, fromJson.emoticonWidth, 0);
        assertEquals(32, fromJson.emoticonHeight, 0);
        assertEquals(Collections.singletonMap("k", "v"), fromJson.emoticonExt);

        // The map form takes the same keys as the JSON, with Integer values for the numbers.
        Map<String, Object> content = new HashMap<>();
        content.put("emoticon_id", "e8");
        content.put("emoticon_album_id", "a8");
        content.put("emoticon_type", 1);
        content.put("emoticon_format", "png");
        content.put("emoticon_width", 10);
        content.put("emoticon_height", 20);
        Emoticon fromMap = service.constructEmoticonWithContent(content);
        assertEquals("e8", fromMap.emoticonId);
        assertEquals(1, fromMap.emoticonType);
        assertEquals(20, fromMap.emoticonHeight, 0);

        // Empty content gives null, not an emoticon with empty fields.
        assertNull(service.constructEmoticonWithContent(""));
    }

    @Test
    public void currentNamesAndDescsFollowTheHostLanguage() {
        Map<String, String> texts = new HashMap<>();
        texts.put("en", "E");
        texts.put("zh-Hans", "H");
        texts.put("default", "D");
        Album album = new Album();
        album.albumNames = texts;
        album.albumDescs = texts;
        Emoticon emoticon = new Emoticon();
        emoticon.emoticonNames = texts;
        emoticon.emoticonDescs = texts;

        // Pairs of host language and expected text: "en" matches its own key, "zh" must pick
        // "zh-Hans", and "fr", having no entry, falls back to "default".
        String[][] expected = {{"en", "E"}, {"zh", "H"}, {"fr", "D"}};
        for (String[] languageAndText : expected) {
            // The host stub reads this static field, so assigning it switches the language the
            // service sees.
            EmoticonExample.language = languageAndText[0];
            assertEquals(languageAndText[1], service.getAlbumCurrentName(album));
            assertEquals(languageAndText[1], service.getAlbumCurrentDesc(album));
            assertEquals(languageAndText[1], service.getEmoticonCurrentName(emoticon));
            assertEquals(languageAndText[1], service.getEmoticonCurrentDesc(emoticon));
        }
        // Restores English because the field is static and outlives this test.
        EmoticonExample.language = "en";
    }

    @Test
    public void callsBeforeConfigGiveNullOrNothing() {
        // This test never calls config, so every getter must give null.
        assertNull(service.getConfig());
        assertNull(service.getBasePath());
        assertNull(service.getEmoticon("a1", "e1"));
        assertNull(service.constructEmoticonWithContent("{\"emoticon_id\":\"e1\"}"));
        assertNull(service.constructEmoticonWithContent(new HashMap<>()));
        // These listeners fail the test if called while it runs. The test expects neither load nor
        // download to answer before config.
        service.loadAlbumList(result -> fail("no load before config"));
        service.downloadEmoticonList(Collections.singletonList("e1"), result -> fail("no download before config"));
    }
}
