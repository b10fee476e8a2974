/*
 * Tests the board rules editor under Robolectric with native graphics, so Bitmap pixels and PNG
 * encoding are real. Each test opens the screen with a session id and UBB content, then checks
 * loading, picture picking, or submission to the stub server with and without pictures. A submit
 * with a picture uploads a JPEG to the stub's upload folder and stores the returned link in place
 * of the local path. A refused submit must delete what it uploaded. User 1001 is logged in before
 * each test.
 */
package com.norvinor.zhushou.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinalwb.are.RichEditText;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.prefs.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stub.RulesCalls;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionRulesEditActivityTest {

    @Before
    public void setUp() {
        StubServer.startDefault();
        AppPreferences.setUserId("1001");
    }

    /**
     * The editor is given the session to save to and the UBB text to edit.
     */
    private static SessionRulesEditActivity open(String sessionId, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionRulesEditActivity.class)
                .putExtra("sessionId", sessionId).putExtra("content", content);
        return Robolectric.buildActivity(SessionRulesEditActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms so replies from other
     * threads land. There is no further idle after the condition holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A noisy picture of the given side: large as a PNG. */
    private static File picture(int side) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // Seeded with the side, so the same size gives the same picture. ORing 0xFF000000 makes
        // every pixel opaque, and the random colours keep PNG from compressing it much.
        Random random = new Random(side);
        for (int y = 0; y < side; y++) for (int x = 0; x < side; x++) bitmap.setPixel(x, y, random.nextInt() | 0xFF000000);
        File file = File.createTempFile("rules", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String explain(String sessionId) throws Exception {
        return StubServer.data("rules").getJSONObject("sessions").getJSONObject(sessionId).getString("Explain");
    }

    private static String[] uploads() {
        String[] names = RulesCalls.UPLOADS.list();
        // File.list gives null when the folder does not exist yet, as before the first upload.
        return names == null ? new String[0] : names;
    }

    @Test
    public void editorLoadsRulesAndTakesPickedPicture() throws Exception {
        File picture = picture(40);
        SessionRulesEditActivity activity = open("12", "规则[img]" + picture + "[/img]");
        RichEditText editText = activity.findViewById(R.id.editText);
        assertEquals("规则[img]" + picture + "[/img]", editText.getUbb());
        // The img tag becomes one ImageSpan in the editor.
        assertEquals(1, editText.getText().getSpans(0, editText.length(), ImageSpan.class).length);
        ViewGroup toolbar = activity.findViewById(R.id.editToolbar);
        // Two toolbar buttons; the second starts the picture picker.
        assertEquals(2, toolbar.getChildCount());

        // With the cursor at the end, the picked picture is appended after the first.
        editText.setSelection(editText.length());
        toolbar.getChildAt(1).performClick();
        // Feeds the picker's intent back as if the user had chosen this file's URI.
        Shadows.shadowOf(activity).receiveResult(Shadows.shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        assertEquals("规则[img]" + picture + "[/img][img]" + picture + "[/img]", editText.getUbb());
    }

    @Test
    public void rulesWithoutPictureAreSubmittedAndReturned() throws Exception {
        SessionRulesEditActivity activity = open("12", "旧规则");
        ((RichEditText) activity.findViewById(R.id.editText)).fromUbb("新规则：友善发言");
        // state_retry is the button that submits.
        activity.findViewById(R.id.state_retry).performClick();
        // The screen finishes only after the stub has stored the rules.
        await(activity::isFinishing);

        assertEquals("新规则：友善发言", explain("12"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("新规则：友善发言", Shadows.shadowOf(activity).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void rulesWithPictureUploadItCompressedAndSubmitTheLink() throws Exception {
        File picture = picture(500);
        // Over 200 KiB, so the upload has room to shrink.
        assertTrue(picture.length() > 200 * 1024);
        SessionRulesEditActivity activity = open("12", "看图[img]" + picture + "[/img]");
        activity.findViewById(R.id.state_retry).performClick();
        await(activity::isFinishing);

        // The submit's own dialog outlives the upload callback.
        Dialog submitting = ShadowDialog.getLatestDialog();
        assertTrue(submitting.isShowing());
        assertEquals("数据提交中……", ((TextView) submitting.findViewById(R.id.tv_splash_message)).getText().toString());
        String stored = explain("12");
        // The local path is replaced by the stub's upload URL, ending in .jpg.
        assertTrue(stored, stored.matches("看图\\[img\\]https://file\\.appstore\\.example/upload/[^\\[]+\\.jpg\\[/img\\]"));
        assertEquals(stored, Shadows.shadowOf(activity).getResultIntent().getStringExtra("content"));
        // The file name is the part of the link between "upload/" (7 characters) and the closing
        // tag.
        File uploaded = new File(RulesCalls.UPLOADS, stored.substring(stored.indexOf("upload/") + 7, stored.indexOf("[/img]")));
        assertTrue(uploaded.length() > 0 && uploaded.length() < picture.length());
        try (FileInputStream in = new FileInputStream(uploaded)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG was re-encoded as JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void refusedSubmitDeletesTheUploadedPictures() throws Exception {
        File picture = picture(40);
        String[] before = uploads();
        // The stub refuses this user's submit for session 13, and that happens after the picture
        // has been uploaded.
        SessionRulesEditActivity activity = open("13", "[img]" + picture + "[/img]");
        activity.findViewById(R.id.state_retry).performClick();
        await(() -> "没有修改版规的权限".equals(ShadowToast.getTextOfLatestToast()));
        // The folder returns to its earlier count once the uploaded picture is deleted.
        await(() -> uploads().length == before.length);

        assertEquals("没有修改版规的权限", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, uploads());
        // The stub's rules for session 13 are unchanged and the screen stays open.
        assertEquals("禁止广告", explain("13"));
        assertFalse(activity.isFinishing());
    }
}
