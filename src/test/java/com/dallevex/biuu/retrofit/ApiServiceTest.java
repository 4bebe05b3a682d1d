/*
 * Calls GameService and UserService the way the screens call them, against the StubServer that
 * TestSupport exposes as server, and checks the values and status codes in the replies. setUp
 * clears the saved user, so every test starts signed out. Calls to favorites and comments return
 * -304 until registerAndLogin has gone through the SMS code and saved a user. The call helper
 * turns each callback-style request into a Reply holding its value, its status, any error and
 * whether the call ended.
 */
package com.dallevex.biuu.retrofit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.dallevex.biuu.TestSupport;
import com.dallevex.biuu.retrofit.bean.CommentDetailInfo;
import com.dallevex.biuu.retrofit.bean.CommentInfo;
import com.dallevex.biuu.retrofit.bean.GameDetailInfo;
import com.dallevex.biuu.retrofit.bean.GameInfo;
import com.dallevex.biuu.retrofit.bean.GameSearchResultList;
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.retrofit.client.GameService;
import com.dallevex.biuu.retrofit.client.RetrofitManager;
import com.dallevex.biuu.retrofit.client.UserService;
import com.dallevex.biuu.user.UserManager;
import com.dallevex.biuu.user.cache.HttpPostUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * The API layer against the server stand-in, called as the screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest extends TestSupport {
    private final GameService games = GameService.getInstanceWithClass(com.dallevex.biuu.retrofit.api.MainApi.class);
    private final UserService users = UserService.getInstance();

    @Before
    public void setUp() {
        UserManager.getInstance().clearUserInfo();
    }

    /**
     * Turns a list of games into its ids, so that order and content can be compared as a single
     * string such as [1005, 1003].
     */
    private static List<String> ids(List<GameInfo> list) {
        List<String> ids = new ArrayList<>();
        for (GameInfo g : list) {
            ids.add(g.gameId);
        }
        return ids;
    }

    /** Signs up a phone account through the SMS code and signs in, as the account screens do. */
    private UserInfo registerAndLogin(String phone) throws InterruptedException {
        // The code has to be sent before StubServer.smsCode can return it. The same five-character
        // code then serves both bindAuth and registerByPhone.
        assertEquals("sent", call(r -> users.sendVerifyCode(phone, "0", "s", r)).value);
        String code = StubServer.smsCode(phone);
        assertEquals(5, code.length());
        assertEquals("true", call(r -> users.bindAuth(phone, "s", code, r)).value);
        assertNotNull(call(r -> users.registerByPhone(phone, "pw123456", "hdid", "", "YOUR_APP_KEY", "s", code, r)).value);
        // Phone login yields only a token string. Exchanging it through loginByThirdParty with
        // "kk" gives the UserInfo, which is saved so that later calls are made as this user.
        String token = (String) call(r -> users.loginByPhonePassword(phone, "pw123456", "hdid", "", "ds", "wk", r)).value;
        UserInfo user = (UserInfo) call(r -> users.loginByThirdParty("kk", token, "", r)).value;
        UserManager.getInstance().saveUserInfo(user);
        return user;
    }

    @Test
    public void gameListsPageFilterSortAndSearch() throws Exception {
        // With a page size of 4, page 1 is full and page 2 holds the remaining 2, six listed games
        // in all.
        List<GameInfo> page1 = (List<GameInfo>) call(r -> games.requestGames(1, -1, false, 1, 4, r)).value;
        List<GameInfo> page2 = (List<GameInfo>) call(r -> games.requestGames(1, -1, false, 2, 4, r)).value;
        assertEquals(4, page1.size());
        assertEquals("1003", page1.get(0).gameId); // most played first
        assertEquals(2, page2.size()); // the offline game is not listed
        List<GameInfo> puzzles = (List<GameInfo>) call(r -> games.requestGames(2, 3, true, 1, 12, r)).value;
        assertEquals("[1005, 1003]", ids(puzzles).toString()); // category 3, newest first
        // For listGamesPage only the status is checked, not the list it returns.
        assertEquals(200, call(r -> games.listGamesPage(2, 1, 12, r)).status());

        // Search results come in two lists. "跳跃" puts 1001 and 1006 in the full-match list, while
        // "消除" finds 1003 only among the fuzzy matches.
        GameSearchResultList found = (GameSearchResultList) call(r -> games.searchGames("跳跃", r)).value;
        assertEquals("[1001, 1006]", ids(found.getFullMatchGames()).toString());
        found = (GameSearchResultList) call(r -> games.searchGames("消除", r)).value;
        assertEquals("[1003]", ids(found.getFuzzyMatchGames()).toString());
    }

    @Test
    public void gameDetailKnownAndUnknown() throws Exception {
        GameDetailInfo detail = (GameDetailInfo) call(r -> games.getGame("1002", r)).value;
        assertEquals("极速赛车", detail.game.name);
        assertEquals(1, detail.game.display);
        assertEquals("f44336", detail.game.getTags().get(0).getColor());
        assertEquals("[1004]", ids(detail.recomList).toString());

        // An unknown id comes back as the error status -901 inside the Reply rather than as a
        // value.
        Reply<Object> unknown = call(r -> games.getGame("nope", r));
        assertEquals(-901, unknown.status());
        assertTrue(unknown.done); // ErrorSubscriber ends the call, so loading views close
        // getGameStatus on 1007 answers -902, a code distinct from the unknown-id case above.
        assertEquals(-902, call(r -> games.getGameStatus("1007", r)).status());
    }

    @Test
    public void favoritesNeedLogin() throws Exception {
        // While signed out, both listing and adding favorites answer -304.
        assertEquals(-304, call(r -> games.listFavoritesPage(1, 1000, r)).status());
        assertEquals(-304, call(r -> games.addFavorite("1001", r)).status());

        registerAndLogin("13900000001");
        assertEquals(200, call(r -> games.addFavorite("1001", r)).status());
        List<GameInfo> mine = (List<GameInfo>) call(r -> games.listFavoritesPage(1, 1000, r)).value;
        assertEquals("[1001]", ids(mine).toString());
        // Once the game is added, its detail reports favoriteStatus 1 for this user.
        assertEquals(1, ((GameDetailInfo) call(r -> games.getGame("1001", r)).value).game.favoriteStatus);
        assertEquals(200, call(r -> games.removeFavoritesWithCallback("1001", r)).status());
        assertTrue(((List<?>) call(r -> games.listFavoritesPage(1, 1000, r)).value).isEmpty());
    }

    @Test
    public void commentsPraiseOnceAndReport() throws Exception {
        assertEquals(-304, call(r -> games.addComment("1003", "好玩", r)).status());

        registerAndLogin("13900000002");
        CommentDetailInfo sent = (CommentDetailInfo) call(r -> games.addComment("1003", "好玩", r)).value;
        String id = sent.comment.id;
        // A second praise of the same comment is refused with -559. The listing then shows one
        // praise, marked as this user's.
        assertEquals(200, call(r -> games.praiseComment(id, r)).status());
        assertEquals(-559, call(r -> games.praiseComment(id, r)).status());
        List<CommentInfo> list = (List<CommentInfo>) call(r -> games.listComments("1003", 1, 10, r)).value;
        assertEquals("好玩", list.get(0).content);
        assertEquals(1, list.get(0).praiseCount);
        assertEquals(1, list.get(0).praiseStatus);

        assertEquals(200, call(r -> games.reportComment(id, r)).status());
        // The newest entry in server.reports carries the reported comment's id as targetId.
        assertEquals(id, server.reports.get(server.reports.size() - 1).get("targetId"));
    }

    @Test
    public void registerOnceWithSmsCode() throws Exception {
        String phone = "13900000003";
        assertEquals("sent", call(r -> users.sendVerifyCode(phone, "0", "s", r)).value);
        // A wrong code is refused with -600 by bindAuth and by registerByPhone alike.
        assertEquals(-600, call(r -> users.bindAuth(phone, "s", "99999x", r)).status());
        assertEquals(-600, call(r -> users.registerByPhone(phone, "pw", "h", "", "k", "s", "99999x", r)).status());

        UserInfo user = registerAndLogin("13900000004");
        assertFalse(user.tokenId.isEmpty());
        // Once the number is registered, asking for another code fails with -802, and a wrong
        // password gives -803.
        assertEquals(-802, call(r -> users.sendVerifyCode("13900000004", "0", "s", r)).status());
        assertEquals(-803, call(r -> users.loginByPhonePassword("13900000004", "bad", "h", "", "d", "w", r)).status());
    }

    @Test
    public void profileUploadChangesLaterLogin() throws Exception {
        UserInfo user = registerAndLogin("13900000005");
        File portrait = File.createTempFile("portrait", ".jpg");
        // The server's stored copy of the portrait must equal these bytes exactly, which
        // assertArrayEquals checks below.
        byte[] image = {(byte) 0xff, (byte) 0xd8, 13, 10, 45, 45, 0, 1, 2};
        Files.write(portrait.toPath(), image);
        // A LinkedHashMap keeps the form fields in the order they are put in. tokenId ties the
        // upload to the user who just signed in.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("Content-Type", "media");
        form.put("Key-Content-Name", "portrait");
        form.put("nickname", "小明");
        form.put("signature", "你好");
        form.put("tokenId", user.tokenId);
        // A one-element array lets the listener lambda hand the response out of the callback.
        final String[] reply = new String[1];
        HttpPostUtil upload = new HttpPostUtil();
        // Only a CODE_SUCCESS event stores the body. The assert just after upload relies on upload
        // returning only after the listener has run.
        upload.setListener((what, progress, total, code, response) -> {
            if (what == HttpPostUtil.UploadListener.CODE_SUCCESS) reply[0] = response;
        });
        upload.upload(RetrofitManager.getBaseUrl() + "api/profile/updateInfo.do", form, portrait.getPath());
        assertTrue(reply[0], reply[0].contains("\"status\":200") && reply[0].contains("小明"));
        assertArrayEquals(image, server.portrait(user.userId));

        // A fresh login afterwards returns the uploaded nickname and signature, and a portrait URL
        // on the server's own address.
        String token = (String) call(r -> users.loginByPhonePassword("13900000005", "pw123456", "h", "", "d", "w", r)).value;
        UserInfo again = (UserInfo) call(r -> users.loginByThirdParty("kk", token, "", r)).value;
        assertEquals("小明", again.nickname);
        assertEquals("你好", again.signature);
        assertTrue(again.portrait.startsWith(server.url()));
    }
}
