/*
 * Drives Main2Activity under Robolectric. Each test builds a fresh resumed activity, works it
 * through clicks on its views, moves the paused main looper forward in fixed steps, and then
 * checks sheet states, typed fields, dialogs, toasts and started intents. submitOrder types ORDER
 * into the five fields, opens the order sheet, submits, and waits for the progress dialog to
 * close. One test receives the order on a GreenMail SMTP server, and another submits with no
 * server so that sending fails.
 */
package com.cyrovex.productorder.activites;

import static android.os.Looper.getMainLooper;
import static android.support.design.widget.BottomSheetBehavior.STATE_COLLAPSED;
import static android.support.design.widget.BottomSheetBehavior.STATE_EXPANDED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.BottomSheetBehavior;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrovex.productorder.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {
    /**
     * FIELDS and ORDER pair by index: ORDER[i] is typed into FIELDS[i]. Index 1 is therefore the
     * email address later checked as the reply-to.
     */
    private static final int[] FIELDS = {R.id.input_name, R.id.input_email, R.id.input_phone, R.id.input_location, R.id.input_notes};
    private static final String[] ORDER = {"Ali", "ali@example.com", "0912345678", "Khartoum", "Two boxes"};
    private Main2Activity activity;

    @Before
    public void setUp() {
        // The host's part: a device creates the provider that Picasso.get() reads.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Frames wait for the clock, so the endless slideshow does not keep idle() busy for ever.
        ShadowChoreographer.setPaused(true);
        // setup() takes the activity through create, start, resume and visible, so views and their
        // listeners exist before each test acts.
        activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Each click is followed by settle(), so a sheet animation the click started has ended
        // before its state is read.
        settle();
    }

    /** Lets a second pass, frame by frame, so that a sheet settles. */
    private static void settle() {
        // Ten steps of 100 ms move the looper forward one second in all, running each posted frame
        // as its time comes.
        for (int i = 0; i < 10; i++)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private int state(int sheet) {
        return BottomSheetBehavior.from(activity.findViewById(sheet)).getState();
    }

    private String font(int id) {
        // The test expects the family name recorded for an asset typeface to be the asset path,
        // which the first test compares against.
        return shadowOf(((TextView) activity.findViewById(id)).getTypeface()).getFontDescription().getFamilyName();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /** Lets time pass until background work (Picasso, the mail task) has delivered. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This allows at most 1000 rounds. Each round sleeps 10 ms of real time so background
        // threads can run, then advances the looper 50 ms so results they posted are delivered.
        // The limit is about 10 s of wall time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more, so one still false after the last round fails the
        // test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    private void submitOrder() throws InterruptedException {
        for (int i = 0; i < FIELDS.length; i++)
            field(FIELDS[i]).setText(ORDER[i]);
        // The order sheet is opened first, as a user would, before submit is pressed.
        click(R.id.order_button);
        click(R.id.submit_button);
        // The dialog is taken right after submit and must already be showing, which ties it to the
        // progress shown while the mail is sent.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // SendEmailTask.onPostExecute dismisses this dialog, so its closing marks the end of the
        // send, whatever the outcome.
        waitFor(() -> !progress.isShowing());
        // This lets the sheet collapse started in onPostExecute finish before callers read its
        // state.
        settle();
    }

    @Test
    public void opensWithAssetFontsAndStartsTheSlideshowOnTheFirstImage() throws Exception {
        assertEquals("fonts/djadli_tachkili_shadow.ttf", font(R.id.title_text));
        assertEquals("fonts/Al_Jazeera_Arabic_Bold.ttf", font(R.id.subtitle_text));

        ImageView image = activity.findViewById(R.id.image_view);
        // Expected slideshow order: img_1, img_2, img_5, img_3, img_4, then img_1 again, which
        // shows it wraps after the fifth image.
        int[] slides = {R.drawable.img_1, R.drawable.img_2, R.drawable.img_5, R.drawable.img_3, R.drawable.img_4, R.drawable.img_1};
        for (int slide : slides) {
            // Picasso decodes off the main thread, so waitFor polls until the view holds a bitmap
            // created from this slide's drawable id.
            waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                    && shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId() == slide);
            assertNotNull(image.getAnimation());
        }
    }

    @Test
    public void orderButtonExpandsTheOrderSheet() {
        click(R.id.order_button);
        assertEquals(STATE_EXPANDED, state(R.id.bottom_sheet));
    }

    @Test
    public void submitMailsTheOrderThenClearsTheFormAndCollapsesTheSheet() throws Exception {
        // The mail arrives only if the smtp_host and smtp_port resources name the address this
        // GreenMail setup listens on.
        GreenMail server = new GreenMail(ServerSetupTest.SMTP);
        server.start();
        try {
            submitOrder();
            MimeMessage[] received = server.getReceivedMessages();
            assertEquals(1, received.length);
            // The plain-text body set with setText comes back as a String, so the cast holds.
            String body = (String) received[0].getContent();
            for (String value : ORDER)
                assertTrue(body.contains(value));
            assertEquals(ORDER[1], received[0].getReplyTo()[0].toString());
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave its port
            // bound for later tests.
            server.stop();
        }
        // After a successful send, every field is cleared.
        for (int id : FIELDS)
            assertEquals("", field(id).getText().toString());
        assertEquals(STATE_COLLAPSED, state(R.id.bottom_sheet));
        assertEquals(activity.getString(R.string.order_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyRequiredFieldsShowTheirErrorsAndNothingIsSent() {
        // Only the name is filled. Email, phone and location must each show an error and the name
        // must not; notes is left unchecked.
        field(R.id.input_name).setText("Ali");
        click(R.id.submit_button);
        assertNull(field(R.id.input_name).getError());
        assertNotNull(field(R.id.input_email).getError());
        assertNotNull(field(R.id.input_phone).getError());
        assertNotNull(field(R.id.input_location).getError());
        assertEquals("Ali", field(R.id.input_name).getText().toString());
        // No dialog was shown, so validation stopped the submit before any progress dialog or mail
        // task was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNoServerTheDialogIsDismissedAndTheFailureTold() throws Exception {
        // With no server listening, the send raises a MessagingException, the task returns false,
        // and the failure toast follows.
        submitOrder();
        assertEquals(activity.getString(R.string.order_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoSheetNumbersAreUnderlinedAndOpenTheDialer() {
        click(R.id.info_button);
        assertEquals(STATE_EXPANDED, state(R.id.bottom_sheet_info));
        int[] ids = {R.id.info_sd_phone, R.id.info_sa_phone, R.id.info_uae_phone};
        // numbers[i] is the dial number expected behind ids[i].
        String[] numbers = {"+249900000000", "+966500000000", "+971500000000"};
        for (int i = 0; i < ids.length; i++) {
            TextView number = activity.findViewById(ids[i]);
            // Underlining is tested through the paint flag bit on the view.
            assertTrue((number.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
            number.performClick();
            // getNextStartedActivity removes the intent from the shadow's queue, so each click's
            // intent is read exactly once.
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + numbers[i], dial.getDataString());
        }
    }

    @Test
    public void locationButtonExpandsTheServicesRenderedFromHtml() {
        click(R.id.location_button);
        assertEquals(STATE_EXPANDED, state(R.id.bottom_sheet_service));
        String services = ((TextView) activity.findViewById(R.id.service1)).getText().toString();
        assertTrue(services.startsWith("خدماتنا"));
        assertFalse(services.contains("<"));
    }

    @Test
    public void facebookOpensInTheAppOnlyWhenItIsInstalledAndEnabled() {
        String page = "https://www.facebook.com/examplepage";
        click(R.id.facebook_button);
        // With no Facebook app installed, the button opens the page's web address.
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        app.applicationInfo = new ApplicationInfo();
        for (boolean enabled : new boolean[]{true, false}) {
            app.applicationInfo.enabled = enabled;
            shadowOf(activity.getPackageManager()).installPackage(app);
            click(R.id.facebook_button);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(enabled ? "fb://facewebmodal/f?href=" + page : page, intent.getDataString());
        }
    }

    @Test
    public void backCollapsesOneOpenSheetAPressInOrderThenCloses() {
        click(R.id.order_button);
        click(R.id.info_button);
        click(R.id.location_button);
        int[] sheets = {R.id.bottom_sheet, R.id.bottom_sheet_info, R.id.bottom_sheet_service};
        // Three sheets are expanded, opened in the order order, info, service, and the presses
        // must collapse them in that same order.
        for (int pressed = 0; pressed < sheets.length; pressed++) {
            activity.onBackPressed();
            settle();
            for (int i = 0; i < sheets.length; i++)
                assertEquals(i <= pressed ? STATE_COLLAPSED : STATE_EXPANDED, state(sheets[i]));
            assertFalse(activity.isFinishing());
        }
        // With every sheet collapsed, a fourth press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
