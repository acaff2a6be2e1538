package com.pelvetix.cameracalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The start: Robolectric is the Android host, and this does the host's part. It starts HomeActivity,
 * clicks each id of -Dtaps in turn on the activity in front, and after each step prints the
 * activity in front, its visible texts and the latest toast. The camera copies -Dphoto to the file
 * the app names (without -Dphoto it is cancelled); the crop screen returns at once. Not a test: plain `mvn test` does not run it.
 * <pre>mvn -q test -Dtest=Start -Dtaps=bt_cal,bt_1,bt_plus,bt_2,bt_equal</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private Activity front;

    @Test
    public void run() throws Exception {
        String photo = System.getProperty("photo");
        front = home();
        print("start");
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            int id = front.getResources().getIdentifier(tap, "id", front.getPackageName());
            if (front.findViewById(id) == null) {
                System.out.println("== " + tap + ": no such view on " + front.getClass().getSimpleName());
                continue;
            }
            front = tap(front, id, photo);
            print(tap);
        }
    }

    /** Starts the launcher activity, as the device does, and lets its first work run. */
    static Activity home() throws Exception {
        return settle(Robolectric.buildActivity(HomeActivity.class).setup().get(), null);
    }

    /** Clicks the view on the activity in front and settles; returns the activity then in front. */
    static Activity tap(Activity front, int id, String photo) throws Exception {
        front.findViewById(id).performClick();
        return settle(front, photo);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Answers the camera (with the photo file) and crop intents, brings up each activity that the
     * app starts, and waits while a scan's progress dialog shows (a minute at most). Returns the
     * activity then in front.
     */
    static Activity settle(Activity front, String photo) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity shadow = shadowOf(front);
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (started != null) {
                Intent intent = started.intent;
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && photo == null) {
                    shadow.receiveResult(intent, Activity.RESULT_CANCELED, null);
                } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                    File output = new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
                    output.getParentFile().mkdirs();
                    Files.copy(Paths.get(photo), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    shadow.receiveResult(intent, Activity.RESULT_OK, null);
                } else if ("com.android.camera.action.CROP".equals(intent.getAction())) {
                    shadow.receiveResult(intent, Activity.RESULT_OK, null);
                } else if (intent.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    front = Robolectric.buildActivity(type, intent).setup().get();
                }
            } else if (dialog instanceof ProgressDialog && dialog.isShowing() && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            } else {
                return front;
            }
        }
    }

    private void print(String step) {
        System.out.println("== " + step + ": " + front.getClass().getSimpleName());
        printTexts(front.getWindow().getDecorView());
        System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String id = view.getId() == View.NO_ID ? "(no id)" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("   " + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
