/*
 * Drives the launcher activity under Robolectric, runs the main looper until the app's background
 * operations queue settles, and only then reads the view tree, the garage content provider and the
 * decor's pixels. The server property is applied before the activity is built, so the URLs or the
 * missing network are in place when setup starts.
 */
package com.pelrevio.android.parkeren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrevio.android.parkeren.activity.HomeActivity;
import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.services.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on its host (README): the Application from the manifest, then the launcher
 * activity. With -Dserver=http://127.0.0.1:PORT the services use the stand-in server there;
 * without it the start is offline. Prints the screen's texts and the stored garages, and writes
 * target/home.png. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String server = System.getProperty("server");
        if (server != null) {
            AppController.locationsURL = server + "/services/parkinglocations.svc/";
            AppController.dynamicsURL = server + "/services/counters.svc/";
            AppController.placesURL = server + "/maps/api/place/nearbysearch/json";
        } else {
            // Clearing the active network info makes the connectivity manager report no
            // connection.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, and makes the window visible.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // At most 300 rounds, 20 ms apart. Each round first runs pending main-looper work, which
        // delivers what background threads posted.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // Ends once the queue has finished a task and has none running or waiting, but not
            // before i reaches 51, about 1 s in. If nothing ever completes, the loop simply runs
            // out.
            if (PelreVioApplication.operationsQueue.getCompletedTaskCount() > 0
                    && PelreVioApplication.operationsQueue.getActiveCount() == 0
                    && PelreVioApplication.operationsQueue.getQueue().isEmpty() && i > 50) {
                break;
            }
        }

        View decor = home.getWindow().getDecorView();
        System.out.println("== home screen");
        print(decor);
        System.out.println("== stored garages (identifier, name, city, free spaces)");
        Cursor cursor = app.getContentResolver().query(Garage.CONTENT_URI, null, null, null, "identifier");
        while (cursor.moveToNext()) {
            System.out.println(cursor.getString(cursor.getColumnIndex("identifier")) + "  "
                    + cursor.getString(cursor.getColumnIndex("name")) + "  "
                    + cursor.getString(cursor.getColumnIndex("city")) + "  "
                    + cursor.getString(cursor.getColumnIndex("availablespaces")));
        }
        cursor.close();

        // A zero width or height would make createBitmap throw. NATIVE graphics mode is what gives
        // real pixels here.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target folder is not
        // created.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/home.png");
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped with all its children, and
     * an ImageView prints only when it has a content description.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
