/*
 * Exercises the shared dialogs on a bare Robolectric activity: LoadingDialog's title, tips, cancel
 * and delayed hide, AlertDialogBuilder's button listeners and its one-button layout, and
 * InviteFriendsDialog's channel choice. Every listener appends a word to calls, so each test
 * checks which callbacks ran and in what order by comparing calls.toString(). Dialog cancel and
 * dismiss listeners are delivered through messages, so the tests idle the main looper before
 * checking them.
 */
package com.dallevex.biuu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.base.LoadingDialog;
import com.dallevex.biuu.common.ShareHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedDialogsTest {
    private Activity activity;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Finds the TextView by id in the dialog's own view tree, not the activity's.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void loadingDialogShowsTitleAndTipsAndReportsCancel() {
        LoadingDialog loading = new LoadingDialog(activity, R.style.FullWidthDialog);
        // The title comes from a string resource and the tips from the second argument; the last
        // argument is the cancel listener.
        loading.show(R.string.loading, "正在登录", d -> calls.add("cancel"));
        assertTrue(loading.isShowing());
        assertEquals("加载中…", text(loading, R.id.text));
        assertEquals(View.VISIBLE, loading.findViewById(R.id.loading_tips_tv).getVisibility());
        assertEquals("正在登录", text(loading, R.id.loading_tips_tv));

        // Back must cancel the dialog; the cancel listener only runs once the posted message is
        // handled, hence the idle.
        loading.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertEquals("[cancel]", calls.toString());
    }

    @Test
    public void loadingDialogHideDelayedHidesAfterOneSecondAndCallsItsListener() {
        LoadingDialog loading = new LoadingDialog(activity, R.style.FullWidthDialog);
        // Empty tips must hide the tips view (GONE) instead of showing it blank; the last listener
        // is the one told when the dialog hides.
        loading.show("上传中", "", null, null, d -> calls.add("hidden"));
        assertEquals(View.GONE, loading.findViewById(R.id.loading_tips_tv).getVisibility());
        // hideDelayed waits about a second: the dialog is still showing at 500 ms and gone by 1100
        // ms.
        loading.hideDelayed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(loading.isShowing());
        assertEquals("[hidden]", calls.toString());
    }

    @Test
    public void alertDialogRunsOkListenerAndCancelDismissesWithoutOne() {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitleRes(R.string.game_play_mobile_confirm);
        builder.setOkTextRes(R.string.yes);
        builder.setCancelTextRes(R.string.no);
        builder.setOkClickListener(v -> calls.add("ok"));
        builder.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前是移动网络，继续玩吗？", text(dialog, R.id.text_content));
        assertEquals("确定", text(dialog, R.id.button_ok));

        // The ok listener runs, but the dialog stays open: once a listener is set, it must dismiss
        // the dialog itself.
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("[ok]", calls.toString());
        assertTrue("a listener must dismiss itself", builder.isShowing());

        // Cancel has no listener set, so the default dismisses the dialog.
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(builder.isShowing());
    }

    @Test
    public void alertDialogWithOneButtonHidesTheSplitLine() {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle("已删除");
        // With the cancel button hidden, the split line between the buttons must go too, and the
        // cancel listener can no longer be reached.
        builder.setShowCancelButton(false);
        builder.setCancelClickListener(v -> calls.add("cancel"));
        builder.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.button_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.image_split_line).getVisibility());
        // Ok without a listener dismisses by default, and the cancel listener never ran.
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(builder.isShowing());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void inviteDialogHandsTheChosenChannelOnAndCloses() {
        InviteFriendsDialog dialog = new InviteFriendsDialog(activity);
        // The listener receives a ShareHelper.ShareChannel, and its name is recorded.
        dialog.setListener(channel -> calls.add(channel.name()));
        dialog.setDismissCallback(v -> calls.add("dismissed"));
        dialog.show();
        assertEquals("QQ空间", text(dialog, R.id.btn_qzone));

        // Choosing Qzone passes QZONE on and closes the dialog; the dismiss callback runs after
        // the channel listener, once the looper is idled.
        dialog.findViewById(R.id.btn_qzone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("[" + ShareHelper.ShareChannel.QZONE.name() + ", dismissed]", calls.toString());
    }
}
