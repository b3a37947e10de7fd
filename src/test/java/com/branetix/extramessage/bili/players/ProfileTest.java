/*
 * Exercises the signed-in player's profile editing against the test server. Each test starts in
 * the chat, signs in from the homepage and opens the info editor. The first test edits the name,
 * gender and signature and crops an album picture, then checks the uploaded profile, the homepage
 * text and the saved avatar file. The second replaces that avatar with a camera picture and counts
 * the upload-token requests.
 */
package com.branetix.extramessage.bili.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.module.HomepageActivity;
import com.branetix.extramessage.bili.photo.CropPhotoActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

/** The player's profile and its editors, the avatar from camera or album. */
public class ProfileTest extends HostTest {
    @Before
    public void start() {
        startAtTheChat();
    }

    /**
     * Signs in from the homepage first, so that every edit belongs to a player who holds a token.
     */
    private void signInAndOpenTheEditor() {
        host.tap("titlebar_right").waitFor(HomepageActivity.class, 2000);
        host.tap("tv_login");
        waitForTheSignIn();
        host.tap("rl_edit").waitFor(PlayerInfoEditActivity.class, 2000);
    }

    /** The avatar the app saved for the signed-in player (the homepage and the chat show it), or null. */
    private static File savedAvatar(File dir) {
        // listFiles gives null for a missing or unreadable directory, and the loop condition
        // treats that as having no files.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // The search is depth first: a subdirectory is searched fully before the next entry,
            // and the first file named user_avatar.jpg is returned.
            File found = files[i].isDirectory() ? savedAvatar(files[i]) : files[i].getName().equals("user_avatar.jpg") ? files[i] : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anEditedNameAndACroppedAvatarReachTheServerAndShow() {
        signInAndOpenTheEditor();
        host.tap("layout_nick").waitFor(PlayerNameEditActivity.class, 1000);
        // A whitespace-only name is refused with a toast, so whitespace counts as empty.
        host.type("et_content", "  ").tap("titlebar_text");
        assertTrue(host.newToasts().contains("昵称不能为空"));
        host.top(PlayerNameEditActivity.class);
        host.type("et_content", "星野").tap("titlebar_text").waitFor(PlayerInfoEditActivity.class, 1000);
        assertTrue(host.allText(), host.texts().contains("星野"));
        host.tap("layout_gender").tap("layout_female").tap("titlebar_text");
        host.tap("layout_signature").type("et_content", "今天也要加油").tap("titlebar_text");

        host.tap("layout_avatar").tap("select_photo").waitFor(CropPhotoActivity.class, 1000);
        // Confirming the crop returns to the editor; the next tap on the same title bar saves and
        // goes back to the homepage.
        host.tap("titlebar_text").waitFor(PlayerInfoEditActivity.class, 1000);
        host.tap("titlebar_text").waitFor(HomepageActivity.class, 5000);
        // The upload may finish after the homepage opens, so the test waits until the server's
        // last profile for this token holds the new nickname.
        host.waitUntil("the profile's upload", () -> "星野".equals(host.server.lastProfile(PrefsStore.getString("user_token", "")).get("nickname")), 10000);

        Map<String, String> profile = host.server.lastProfile(PrefsStore.getString("user_token", ""));
        assertTrue(profile.get("avatarUrl"), profile.get("avatarUrl").startsWith(host.server.baseUrl() + "/files/"));
        assertEquals("female", profile.get("gender"));
        assertTrue(host.allText(), host.texts().containsAll(Arrays.asList("星野", "女 0", "今天也要加油")));
        File avatar = savedAvatar(new File(EXmsgApp.getInstance().getPlayerInfoPath()));
        // The saved avatar must exist somewhere under the player info path and hold at least one
        // byte.
        assertTrue(avatar != null && avatar.length() > 0);
    }

    /** A camera picture replaces the album one; the upload token fetched for the first is reused. */
    @Test
    public void aCameraPictureReplacesTheAvatarWithTheCachedUploadToken() {
        signInAndOpenTheEditor();
        host.tap("layout_avatar").tap("select_photo").waitFor(CropPhotoActivity.class, 1000);
        host.tap("titlebar_text").waitFor(PlayerInfoEditActivity.class, 1000);
        host.tap("titlebar_text").waitFor(HomepageActivity.class, 5000);
        String token = PrefsStore.getString("user_token", "");
        String first = host.server.lastProfile(token).get("avatarUrl");

        host.tap("rl_edit").waitFor(PlayerInfoEditActivity.class, 2000);
        host.tap("layout_avatar").tap("take_photo").waitFor(CropPhotoActivity.class, 1000);
        host.back().waitFor(PlayerInfoEditActivity.class, 1000); // back crops too
        host.tap("titlebar_text").waitFor(HomepageActivity.class, 5000);
        // The camera picture gives an avatar URL different from the album one.
        assertNotEquals(first, host.server.lastProfile(token).get("avatarUrl"));
        // One token request across both uploads shows that the second upload reused the first
        // one's token.
        assertEquals(1, host.server.requests("/upload/qiniu/token"));
    }
}
