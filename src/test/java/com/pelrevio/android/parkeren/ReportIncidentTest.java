/*
 * Drives ReportIncidentActivity in incident mode, reached from GarageInfoActivity, and in feedback
 * mode, chosen by EXTRA_IS_FEEDBACK. Before each test a media-scanner provider is registered,
 * external storage is marked mounted and a camera activity is made resolvable for
 * ACTION_IMAGE_CAPTURE, so the screen's camera path can run. Photos come in through cameraAnswers,
 * which plays the camera app by writing a real JPEG at the EXTRA_OUTPUT path and delivering
 * RESULT_OK, or through a gallery result carrying a file URI. Send checks for a photo and for the
 * description's length, then starts an ACTION_SEND_MULTIPLE email with the photos as EXTRA_STREAM.
 */
package com.pelrevio.android.parkeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import be.pelrevio.android.parkeren.R;

import com.pelrevio.android.parkeren.activity.GarageInfoActivity;
import com.pelrevio.android.parkeren.activity.ReportIncidentActivity;
import com.pelrevio.android.parkeren.activity.GarageListActivity;
import com.pelrevio.android.parkeren.entity.Garage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * The incident report and the feedback screen collect photos and a description and
 * hand them to an email app.
 */
public class ReportIncidentTest extends AppTest {

    /**
     * The host's media scanner, which the platform asks about a file:// camera output for an app
     * that targets SDK 22; it answers with the same file.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Ignores the method and extras and answers with a Bundle whose EXTRA_STREAM is a file URI
         * for the given path.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining operations answer null or zero; only call is given real behaviour.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void cameraAndStorage() {
        // Registered under MediaStore.AUTHORITY, so calls aimed at the media store reach
        // MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Marked mounted so the screen may write its photo files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A ResolveInfo with a made-up package, so that resolving the capture intent finds an
        // activity.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "camera.example.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The camera app's part: it writes a JPEG where it was asked to and answers OK. */
    private static void cameraAnswers(Activity screen) throws Exception {
        // Assumes the screen's most recent started activity is the capture request.
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40 by 30 RGB image written as real JPEG bytes, so that later decoding of the file
        // succeeds.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        // Delivers RESULT_OK with null data, since the photo's location was already given by
        // EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private static GridView grid(Activity screen) {
        return (GridView) screen.findViewById(R.id.imageGrid);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void incidentWithPhotoSendsEmailWithAttachment() throws Exception {
        // The list is built from explicit extras instead of the search screen. Its first adapter
        // item is the Garage passed on as EXTRA_GARAGE.
        GarageListActivity list = Robolectric.buildActivity(GarageListActivity.class,
                new Intent().putExtra("SEARCH_MODE", "KEYWORD").putExtra("SEARCH_KEYWORD", "Kouter")).setup().get();
        Garage garage = (Garage) ((ListView) list.findViewById(R.id.lw_NearestPlace)).getAdapter().getItem(0);
        GarageInfoActivity info = Robolectric.buildActivity(GarageInfoActivity.class,
                new Intent().putExtra(GarageInfoActivity.EXTRA_GARAGE, garage)).setup().get();
        info.findViewById(R.id.reportIncidentLayout).performClick();
        ReportIncidentActivity report = Robolectric.buildActivity(ReportIncidentActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals("Incident reporting", ((TextView) report.findViewById(R.id.title)).getText().toString());

        // Send needs a photo first.
        report.findViewById(R.id.send).performClick();
        assertEquals("Add at least one photo.", ShadowToast.getTextOfLatestToast());

        // The add cell offers camera and gallery; the camera's photo becomes a thumbnail.
        grid(report).getAdapter().getView(0, null, grid(report)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(choice).clickOnItem(0);
        cameraAnswers(report);
        // Two cells: the one photo and the add cell.
        assertEquals(2, grid(report).getAdapter().getCount());

        type(report, R.id.desc, "Too short");
        report.findViewById(R.id.send).performClick();
        // "Too short" has 9 characters, below the 20 required.
        assertEquals("The description needs at least 20 characters.", ShadowToast.getTextOfLatestToast());

        type(report, R.id.name, "An Peeters");
        type(report, R.id.contact, "an@example.org");
        type(report, R.id.desc, "The barrier at the exit stays closed.");
        ((CheckBox) report.findViewById(R.id.keepMeInformed)).setChecked(true);
        report.findViewById(R.id.send).performClick();
        Intent email = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        ArrayList<Uri> photos = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, photos.size());
        // The first photo file is named image1.jpg.
        assertTrue(photos.get(0).getPath().endsWith("image1.jpg"));
        assertEquals("Incident at Parking Kouter", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("incidents@pelrevio.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body lists the name, contact and garage lines, a blank line, the description,
        // another blank line, then the line added by the checked checkbox.
        assertEquals("Name: An Peeters\nContact: an@example.org\nGarage: Parking Kouter\n\n"
                + "The barrier at the exit stays closed.\n\nKeep me informed", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void photoGridKeepsAtMostFiveAndGalleryAndStorageRules() throws Exception {
        Intent feedback = new Intent().putExtra(ReportIncidentActivity.EXTRA_IS_FEEDBACK, true);
        ReportIncidentActivity report = Robolectric.buildActivity(ReportIncidentActivity.class, feedback).setup().get();
        // Five rounds of showCamera followed by a camera result fill the grid.
        for (int i = 0; i < 5; i++) {
            report.showCamera();
            cameraAnswers(report);
        }
        // Five photos: the add cell is gone; deleting one brings it back at the end.
        assertEquals(5, grid(report).getAdapter().getCount());
        // After deleting the first photo the count stays 5: four photos plus the add cell, which
        // is now at position 4.
        grid(report).getAdapter().getView(0, null, grid(report)).findViewById(R.id.delete).performClick();
        assertEquals(5, grid(report).getAdapter().getCount());
        // Clicking the add cell at position 4 and choosing item 1 opens the gallery.
        grid(report).getAdapter().getView(4, null, grid(report)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent gallery = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // A picked image is decoded into the next JPEG file and joins the grid.
        grid(report).getAdapter().getView(0, null, grid(report)).findViewById(R.id.delete).performClick();
        File picked = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(report).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Polls up to 200 times at 20 ms each, about four seconds, idling the main looper each
        // round so the posted grid update runs. The loop stops once the count leaves 4.
        for (int i = 0; i < 200 && grid(report).getAdapter().getCount() == 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, grid(report).getAdapter().getCount());
        // Cameras wrote image1 to image5, so the picked image gets number 6 even after the
        // deletions: numbers are not reused.
        assertTrue(new File(report.getExternalFilesDir(null), "image6.jpg").length() > 0);

        // With storage removed, clicking the add cell shows a toast, and no new dialog appears:
        // the latest dialog is the same object as before.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Object shownBefore = ShadowAlertDialog.getLatestDialog();
        grid(report).getAdapter().getView(4, null, grid(report)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("External storage is not available.", ShadowToast.getTextOfLatestToast());
        assertSame(shownBefore, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void feedbackSendsToTheFeedbackAddress() throws Exception {
        Intent feedback = new Intent(RuntimeEnvironment.getApplication(), ReportIncidentActivity.class)
                .putExtra(ReportIncidentActivity.EXTRA_IS_FEEDBACK, true);
        ActivityController<ReportIncidentActivity> controller =
                Robolectric.buildActivity(ReportIncidentActivity.class, feedback).setup();
        ReportIncidentActivity report = controller.get();
        assertEquals("Feedback", ((TextView) report.findViewById(R.id.title)).getText().toString());
        assertEquals("Your feedback", ((TextView) report.findViewById(R.id.desc)).getHint().toString());
        // The first photo is taken in the ordinary way.
        report.showCamera();
        cameraAnswers(report);
        // The screen is recreated while the camera app is in front: both photos stay.
        report.showCamera();
        report = controller.recreate().get();
        cameraAnswers(report);
        assertEquals(3, grid(report).getAdapter().getCount());
        type(report, R.id.name, "Jan");
        type(report, R.id.contact, "jan@example.org");
        type(report, R.id.desc, "The app could show prices per hour.");
        report.findViewById(R.id.send).performClick();

        Intent email = shadowOf(report).getNextStartedActivity();
        assertEquals("Feedback on the parking app", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("feedback@pelrevio.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Both photos are attached, and the feedback body has no Garage line.
        assertEquals(2, email.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("Name: Jan\nContact: jan@example.org\n\nThe app could show prices per hour.",
                email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
