/*
 * Fills in the game upload form and checks its validation and what it sends. Each missing required
 * field stops the submit with a toast, in a fixed order, and nothing reaches the stub server until
 * the form is complete. A complete submit sends one recommendation, which the test reads back from
 * server.recommendations, shows a thank-you toast and closes the form.
 */
package com.dallevex.biuu.browse;

import static com.dallevex.biuu.TestSupport.idle;
import static com.dallevex.biuu.TestSupport.setUpApp;
import static com.dallevex.biuu.TestSupport.startServer;
import static com.dallevex.biuu.TestSupport.stopServer;
import static com.dallevex.biuu.TestSupport.text;
import static com.dallevex.biuu.TestSupport.toast;
import static com.dallevex.biuu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.dallevex.biuu.R;
import com.dallevex.biuu.activity.GameUploadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import stubserver.StubServer;

/** Job 4: the upload form checks its fields and sends the game to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameUploadTest {
    private StubServer server;
    private GameUploadActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        Application app = setUpApp();
        activity = Robolectric.buildActivity(GameUploadActivity.class,
                new Intent(app, GameUploadActivity.class)).setup().get();
        // Fields and buttons are looked up from the window's decor view so views in the whole
        // window can be found.
        root = activity.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    private void type(int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /**
     * Clicks submit, runs pending main-thread work, then returns the latest toast, which carries
     * the validation message.
     */
    private String submit() {
        root.findViewById(R.id.submit_btn).performClick();
        idle();
        return toast();
    }

    @Test
    public void theFormIsCheckedAndSent() throws Exception {
        // Validation checks the name first, then the address, then the contact details.
        assertEquals("请填写游戏名称", submit());
        type(R.id.game_upload_name_edittext, "跳一跳");
        assertEquals("请填写游戏地址", submit());
        type(R.id.game_upload_url_edittext, "http://games.example/jump");

        // Picking the self-developed source makes contact details required.
        root.findViewById(R.id.game_upload_source_from_choose_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.source_from_self_id).performClick();
        assertEquals("自己开发", text(root, R.id.game_upload_source_from_choose_btn));
        assertEquals("请填写联系方式", submit());
        // Failed checks never reach the server, so no recommendation has been recorded yet.
        assertTrue(server.recommendations.isEmpty());

        root.findViewById(R.id.game_upload_file_choose_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Hands the file chooser a result with a file Uri, and the form shows that path.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/jump.zip"))));
        assertEquals("/sdcard/jump.zip", text(root, R.id.game_upload_file_path_text));

        type(R.id.game_upload_contact_edittext, "qq 12345");
        root.findViewById(R.id.game_quality_high_tag).performClick();
        root.findViewById(R.id.game_is_funny_tag).performClick();
        type(R.id.game_upload_more_reasons_edittext, "很好玩");
        root.findViewById(R.id.submit_btn).performClick();
        waitFor("sent", activity::isFinishing);

        assertEquals("提交成功，谢谢推荐", toast());
        Map<String, String> sent = server.recommendations.get(0);
        assertEquals("跳一跳", sent.get("name"));
        assertEquals("http://games.example/jump", sent.get("url"));
        assertEquals("自己开发", sent.get("gameFrom"));
        assertEquals("qq 12345", sent.get("contact"));
        // The reason joins the chosen tags with a comma after each, in a fixed order (the fun tag
        // before the quality tag) that is not the order they were tapped.
        assertEquals("游戏好玩,品质高,", sent.get("reason"));
        assertEquals("很好玩", sent.get("remark"));
    }

    @Test
    public void aSourceFromTheNetNeedsNoContact() throws Exception {
        type(R.id.game_upload_name_edittext, "跳一跳");
        type(R.id.game_upload_url_edittext, "http://games.example/jump");
        root.findViewById(R.id.submit_btn).performClick();
        waitFor("sent", activity::isFinishing);
        assertEquals("来自网络", server.recommendations.get(0).get("gameFrom"));
        // The contact key is left out of the request entirely rather than sent empty.
        assertFalse(server.recommendations.get(0).containsKey("contact"));
    }
}
