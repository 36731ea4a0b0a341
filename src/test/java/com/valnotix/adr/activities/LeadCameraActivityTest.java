/*
 * Tests the badge scanner under Robolectric, both started from the follow-up screen and built on
 * its own. Each test writes a PNG into a temporary folder and puts its path in a system property,
 * which the scanner reads as its camera frame. A static licence flag on `RecognizerView` is
 * flipped by reflection. The scanner returns the decoded text in a `result` extra, and the test
 * hands that back to the follow-up screen with `receiveResult` so it can build the lead form.
 * Teardown resets both the flag and the property, because each outlives a single test.
 */
package com.valnotix.adr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.microblink.view.recognition.RecognizerView;
import com.valnotix.adr.Await;
import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.DatabaseManagerTest;
import com.valnotix.adr.db.models.Convention;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Scanning a badge into a lead, from the follow-up screen's lead capture button. */
@RunWith(RobolectricTestRunner.class)
public class LeadCameraActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Runs in order: the shared stub server, then a restarted database, then the first sync.
        // Every test therefore starts from the same synced state.
        StubServer.shared();
        DatabaseManagerTest.restart();
        SyncActivityTest.firstSync();
    }

    @After
    public void tearDown() throws Exception {
        // The flag is static and the property is JVM-wide, so both would leak into the next test.
        // The temporary folder that holds the frame file is deleted after each test, so a stale
        // property would point at a missing file.
        accept(false);
        System.clearProperty(RecognizerView.FRAME_PROPERTY);
    }

    /** Puts the state an accepted scanner licence would set; test code only. */
    private static void accept(boolean accepted) throws Exception {
        // The field is written with a null target, so it must be static; `setAccessible` lets the
        // test write it whatever its declared access.
        Field field = RecognizerView.class.getDeclaredField("accepted");
        field.setAccessible(true);
        field.setBoolean(null, accepted);
    }

    /** The camera's picture: the text as a code of the format, or a blank card. */
    private File frame(String text, BarcodeFormat format) throws Exception {
        // A null text still encodes a placeholder, only to get a matrix whose size the blank card
        // can copy. The image then takes the matrix's own width and height.
        BitMatrix code = new MultiFormatWriter().encode(text == null ? "x" : text, format, 300, 300);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Set modules are painted black and all others white. With a null text every pixel
                // is white, giving a card with no code on it.
                image.setRGB(x, y, text != null && code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // `TemporaryFolder.newFile` throws if the name already exists, so `frame` can be called
        // only once per test.
        File file = folder.newFile("frame.png");
        ImageIO.write(image, "png", file);
        System.setProperty(RecognizerView.FRAME_PROPERTY, file.getPath());
        return file;
    }

    /** Taps lead capture on the empty follow-up list and returns the scanner it starts. */
    private static Intent scanFrom(FollowUpActivity followUp) throws Exception {
        View root = followUp.getWindow().getDecorView();
        // Waits for the button to be laid out and visible before clicking it, since a click on a
        // view that is not shown yet would fail the test.
        Await.until(() -> root.findViewById(R.id.btnRight) != null && root.findViewById(R.id.btnRight).isShown());
        root.findViewById(R.id.btnRight).performClick();
        // `getNextStartedActivity` removes the intent from the shadow's queue. The test then
        // checks that it targets the scanner.
        Intent camera = Shadows.shadowOf(followUp).getNextStartedActivity();
        assertEquals(LeadCameraActivity.class.getName(), camera.getComponent().getClassName());
        return camera;
    }

    /**
     * Set by `scan`, so a test can return a result to this same follow-up screen for the intent it
     * started.
     */
    private FollowUpActivity followUp;
    private Intent camera;

    /** Selects the convention, opens the follow-up screen and starts the scanner from it on the frame's text. */
    private LeadCameraActivity scan(String convention, String frameText) throws Exception {
        FollowUpActivityTest.selectConvention(convention, true);
        // The frame is written before the scanner is built, so its setup already finds the
        // property.
        frame(frameText, BarcodeFormat.QR_CODE);
        followUp = Robolectric.buildActivity(FollowUpActivity.class).setup().get();
        camera = scanFrom(followUp);
        // Building the scanner from the captured intent gives it whatever extras the follow-up
        // screen put on it.
        return Robolectric.buildActivity(LeadCameraActivity.class, camera).setup().get();
    }

    private static String text(AlertDialog form, int id) {
        // Form fields are looked up by numeric view ids such as 101, the same numbers the form
        // uses as field ids.
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    @Test
    public void fromTheStartTheScannerIsRefusedAndTheFollowUpStaysUsable() throws Exception {
        // No licence has been accepted, so the scanner finishes at once with `RESULT_CANCELED`
        // rather than reading the frame.
        LeadCameraActivity scanner = scan("c-1", "Ann|Buyer|ann@buyer.test|Buyer Ltd");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(scanner).getResultCode());

        // Clears earlier dialogs, so the null check below proves that a cancelled scan opens no
        // form.
        ShadowDialog.reset();
        Shadows.shadowOf(followUp).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(followUp.isFinishing());
        // A second `scanFrom` asserts that the button still starts the scanner after a cancel.
        scanFrom(followUp);
    }

    @Test
    public void behindTheLicenceAQrBadgeFillsTheLeadFormSplitByTheDelimiter() throws Exception {
        accept(true);
        LeadCameraActivity scanner = scan("c-1", "Ann|Buyer|ann@buyer.test|Buyer Ltd");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultCode());
        Intent result = Shadows.shadowOf(scanner).getResultIntent();
        assertEquals("Ann|Buyer|ann@buyer.test|Buyer Ltd", result.getStringExtra("result"));

        Shadows.shadowOf(followUp).receiveResult(camera, Activity.RESULT_OK, result);
        // The form is shown from a step posted to the main looper, so the looper is idled before
        // it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ann", text(form, 101));
        assertEquals("Buyer", text(form, 102));
        assertEquals("ann@buyer.test", text(form, 103));

        // a badge with fewer fields than the form maps fills what it holds
        Shadows.shadowOf(followUp).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", "Ann|Buyer"));
        // `Ann|Buyer` holds two values, so 102 gets `Buyer` and 103 is left as an empty string.
        ShadowLooper.idleMainLooper();
        form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Buyer", text(form, 102));
        assertEquals("", text(form, 103));
    }

    @Test
    public void behindTheLicenceAPdf417ConventionScansAPdf417Badge() throws Exception {
        accept(true);
        Convention convention = FollowUpActivityTest.selectConvention("c-1", true);
        // Saving `pdf417` on the selected convention is what lets the scanner read the PDF417
        // frame written below. The scanner is built here without an intent.
        convention.setBarcode_type("pdf417");
        DatabaseManager.getInstance().updateConvention(convention);
        frame("Ann|Buyer|ann@buyer.test|Buyer Ltd", BarcodeFormat.PDF_417);
        LeadCameraActivity scanner = Robolectric.buildActivity(LeadCameraActivity.class).setup().get();
        // The result is set from a posted step, so the looper must run before the result code is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultCode());
        assertEquals("Ann|Buyer|ann@buyer.test|Buyer Ltd", Shadows.shadowOf(scanner).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void behindTheLicenceAnApiConventionFillsTheFormFromTheServersAnswer() throws Exception {
        accept(true);
        LeadCameraActivity scanner = scan("c-2", "B-1001");
        Shadows.shadowOf(followUp).receiveResult(camera, Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultIntent());
        // Waits because the form appears only after the server replies, and it is recognised by
        // field 201 being present.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(201) != null);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ann Buyer", text(form, 201));
        assertEquals("ann@buyer.test", text(form, 202));
    }

    @Test
    public void withNoCodeInTheFrameTheScannerClosesEmptyAfterTenSeconds() throws Exception {
        accept(true);
        FollowUpActivityTest.selectConvention("c-1", true);
        frame(null, BarcodeFormat.QR_CODE);
        LeadCameraActivity scanner = Robolectric.buildActivity(LeadCameraActivity.class).setup().get();
        // With a blank frame nothing decodes. After 9 simulated seconds the scanner is still open,
        // and one more second (10 in all) closes it with `RESULT_CANCELED`.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(scanner.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(scanner).getResultCode());
    }
}
