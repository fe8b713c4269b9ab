/*
 * Robolectric tests drive the feedback SDK's screens against LocalServer, then check what the
 * server stored (through its admin endpoint) and what the screens show. setUp starts the server,
 * initialises OkGo and the feedback manager, sets the app key, and fixes the device id that mine()
 * later filters stored records by. It also waits out the commit button's tap window, so each
 * test's first commit tap counts. Tests that need pictures tap a picture slot and answer the
 * started picker with a result intent of their own. They then poll the Attachment objects until
 * the form reports them uploaded.
 */
package com.welvalor.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.torvivik.testing.LocalServer;
import com.welvalor.sdk.FeedbackConfigApplier;
import com.welvalor.sdk.FeedbackManager;
import com.welvalor.sdk.R;
import com.welvalor.sdk.feedback.Attachment;
import com.welvalor.sdk.feedback.FeedbackItem;
import com.welvalor.sdk.util.ClickGuard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        OkGo.getInstance().init(app); // the app's own start sets OkGo up, so the SDK is told not to
        FeedbackManager.initFeedbackManager(app, false);
        // Clears the pass id and WeChat number before every test, so the values that
        // weChatEntryCopiesTheNumber and the problem test provide apply only inside those tests.
        FeedbackConfigApplier.APPLIER().provideAppKey("100001", "fb-secret-100001").providePassId(null)
                .provideContactWechatNumber(null);
        // Same id that mine() matches against each record's mobileid, so only records sent from
        // this test device are picked up.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-test-1");
        passClickGuardWindow();
    }

    /** The commit button's ClickGuard drops a tap within 500 ms of the last one, by the real clock. */
    private static void passClickGuardWindow() throws Exception {
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Time left until one ms past the window. Example: last tap at t=1000, now t=1200, so wait
        // = 1000 + 501 - 1200 = 301 and the sleep ends at t=1501. The looper's virtual clock does
        // not move this real-clock comparison, so Thread.sleep is needed.
        long wait = (long) last.get(null) + 501 - System.currentTimeMillis();
        // Zero or negative means the window has already passed, or no tap has been made since the
        // field was last set.
        if (wait > 0) {
            Thread.sleep(wait);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the form compresses the pictures by decoding their files
    public void feedbackWithTwoImagesIsStoredWithBothIdsAndListedAsMine() throws Exception {
        FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
        // idle(0) runs only the main-looper tasks due now, so work the screen posted while
        // starting is done before the first tap.
        idle(0);
        main.findViewById(R.id.feedback_show_image_item_1).findViewById(R.id.feedback_show_image_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImageSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The form must ask the picker for at most four pictures.
        assertEquals(4, pick.intent.getIntExtra("max_select_count", 0));

        ArrayList<Attachment> images = new ArrayList<>();
        images.add(new Attachment(picture("one.png"), "one.png", 0, null));
        images.add(new Attachment(picture("two.png"), "two.png", 0, null));
        // Delivers the picker's answer as if it returned RESULT_OK. The wait below polls these
        // very objects, so it passes only if the form works on the instances handed in here.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("select_result", images));
        LocalServer.await(() -> images.get(0).isDone() && images.get(1).isDone(), 20, TimeUnit.SECONDS);
        // Ids joined in selection order with a comma. For ids a and b this gives "a,b", and the
        // stored record must carry exactly that string.
        String imgIds = images.get(0).getImgId() + "," + images.get(1).getImgId();

        ((EditText) main.findViewById(R.id.feedback_content_edit_text)).setText("领券后下单页面的价格没有变化");
        main.findViewById(R.id.commit_button).performClick();
        // Waits until exactly one record from this device has a "feedback" key, meaning the commit
        // reached the server.
        LocalServer.await(() -> mine("feedback").length() == 1, 10, TimeUnit.SECONDS);
        JSONObject stored = mine("feedback").getJSONObject(0);
        assertEquals(imgIds, stored.getString("img_ids"));
        // The server's image list must hold two entries, one for each uploaded picture.
        assertEquals(2, new JSONObject(LocalServer.admin("GET", "get/feedback", null)).getJSONArray("images").length());

        FeedbackMineActivity list = Robolectric.buildActivity(FeedbackMineActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.feedback_content_drop_down_list_view);
        // Polls the unwrapped adapter, because the list's own count also includes header and
        // footer views.
        LocalServer.await(() -> items(listView).getCount() == 1, 10, TimeUnit.SECONDS);
        FeedbackItem item = (FeedbackItem) items(listView).getItem(0);
        assertEquals("领券后下单页面的价格没有变化", item.getContent());
        // One small-picture URL per uploaded image.
        assertEquals(2, item.getSmallUrls().size());

        // Builds the first row from the adapter with no recycled view, so the click listeners the
        // adapter sets on it are the ones under test.
        View row = items(listView).getView(0, null, listView);
        row.findViewById(R.id.feedback_item_feedback_picture_2).performClick();
        // Builds the viewer from the intent the list screen started when the second picture was
        // tapped.
        ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Opening at the second of two pictures makes the indicator read "2/2".
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.feedback_image_view_indicator)).getText().toString());
    }

    @Test
    public void emptyTextIsRefusedByTheForm() throws Exception {
        FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
        idle(0);
        main.findViewById(R.id.commit_button).performClick();
        // Tapping commit with no text only shows the empty-content toast.
        assertEquals(main.getString(R.string.feedback_commit_empty_content_tips_text), ShadowToast.getTextOfLatestToast());
        // Lets half a second of virtual time pass so any posted send would run. Then no request
        // path may contain /feedback/add; lowercasing makes the match ignore case.
        idle(500);
        assertFalse(LocalServer.admin("GET", "get/requests", null).toLowerCase().contains("/feedback/add"));
    }

    @Test
    public void weChatEntryCopiesTheNumber() {
        // Provided before the screen is built, so the WeChat entry uses this number.
        FeedbackConfigApplier.APPLIER().provideContactWechatNumber("shengqian-kefu");
        FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
        idle(0);
        main.findViewById(R.id.feedback_wechat_contact_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item must hold exactly the provided number.
        assertEquals("shengqian-kefu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.feedback_clipboard_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerClosesWhenStoragePermissionIsDenied() {
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        // Both permissions denied; the result array has one entry for each requested permission.
        picker.onRequestPermissionsResult(0x1200, picker.getPermissions(),
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("权限申请失败，请重试", ShadowToast.getTextOfLatestToast());
        // After a denial the picker shows the failure toast and finishes.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickerClosesWhenThePermissionRequestIsCancelled() {
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        // a dismissed or interrupted request comes back with empty arrays
        picker.onRequestPermissionsResult(0x1200, new String[0], new int[0]);
        assertTrue(picker.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureIsStillSentWhenItsCompressedCopyCannotBeWritten() throws Exception {
        // a file where the folder of the compressed copies goes: no copy can be written
        assertTrue(new File(Environment.getExternalStorageDirectory(), "pic").createNewFile());
        FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
        idle(0);
        main.findViewById(R.id.feedback_show_image_item_1).findViewById(R.id.feedback_show_image_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        ArrayList<Attachment> images = new ArrayList<>();
        images.add(new Attachment(picture("one.png"), "one.png", 0, null));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("select_result", images));
        // Waits for either outcome, so a failed upload ends the wait at once and fails the
        // assertion below instead of timing out.
        LocalServer.await(() -> images.get(0).isDone() || images.get(0).isFailed(), 20, TimeUnit.SECONDS);
        // The picture must still count as uploaded even though no compressed copy could be
        // written.
        assertTrue(images.get(0).isDone());
    }

    @Test
    public void problemOfAChosenTypeIsStoredAndListedAsMyProblem() throws Exception {
        FeedbackConfigApplier.APPLIER().providePassId("pass-7");
        ProblemsMainActivity types = Robolectric.buildActivity(ProblemsMainActivity.class).setup().get();
        ListView typeList = types.findViewById(R.id.feedback_problem_type_listview);
        LocalServer.await(() -> typeList.getCount() == 4, 10, TimeUnit.SECONDS); // three from the server and "other"
        // Clicks position 1 (the second row) with id 1. The started edit screen must carry problem
        // type id 2.
        typeList.performItemClick(null, 1, 1);
        Intent edit = shadowOf(types).getNextStartedActivity();
        assertEquals(2, edit.getIntExtra("extra_problem_type_id", -1));

        ProblemsEditActivity form = Robolectric.buildActivity(ProblemsEditActivity.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.feedback_content_edit_text)).setText("返利已经过了一周还没有到账");
        form.findViewById(R.id.commit_button).performClick();
        // The success layout becoming visible marks a finished commit.
        LocalServer.await(() -> form.findViewById(R.id.feedback_problem_success_layout).getVisibility() == View.VISIBLE,
                10, TimeUnit.SECONDS);
        // Records from this device that have a problem_type_id; the first must carry type 2.
        assertEquals(2, mine("problem_type_id").getJSONObject(0).getInt("problem_type_id"));
        idle(2000); // no page is configured for after the commit: the form just closes
        assertTrue(form.isFinishing());
        // The form finished without starting another screen.
        assertNull(shadowOf(form).getNextStartedActivity());

        ProblemsMineActivity problems = Robolectric.buildActivity(ProblemsMineActivity.class).setup().get();
        ListView listView = problems.findViewById(R.id.feedback_content_drop_down_list_view);
        LocalServer.await(() -> items(listView).getCount() == 1, 10, TimeUnit.SECONDS);
        // The single listed problem must have content.
        assertNotNull(((FeedbackItem) items(listView).getItem(0)).getContent());
    }

    /** The stored feedback of this device that has the given key. */
    private static JSONArray mine(String key) {
        JSONArray out = new JSONArray();
        try {
            // Reads every stored feedback record from the server's admin endpoint.
            JSONArray all = new JSONObject(LocalServer.admin("GET", "get/feedback", null)).getJSONArray("feedback");
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                // optString gives "" when mobileid is absent, so such records never match.
                // has(key) separates feedback records from problem records.
                if ("device-test-1".equals(item.optString("mobileid")) && item.has(key)) {
                    out.put(item);
                }
            }
        } catch (Exception e) {
            // Turns JSON and server errors into an unchecked failure, so mine() can be called
            // inside await lambdas without declaring checked exceptions.
            throw new AssertionError(e);
        }
        return out;
    }

    private static android.widget.ListAdapter items(ListView listView) {
        // ListView wraps its adapter in HeaderViewListAdapter only when header or footer views are
        // added. Without them this cast would throw.
        return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
    }

    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Writes a 64×48 RGB PNG that is all black, because a new BufferedImage is zero-filled. A
        // second call with the same name overwrites the file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    private static void idle(long millis) {
        // Advances the main looper's virtual clock by millis and runs every task that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
