/*
 * Drives the folder and photo picking screens under Robolectric and checks the list each one hands
 * to the receiving side. The test makes three images and one text file, opens the folder screen
 * and waits for its grid, ticks the Camera folder and sends, then opens the photo screen, ticks
 * one photo and sends. send takes a screen through Next and the confirmation dialog, sets up the
 * ServerActivity it started, and returns the list the peer thread receives. labels, tick and
 * sorted read and drive the grids, so the checks do not depend on the grid order.
 */
package com.melriren.transfer.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.melriren.transfer.Media.FilePhotoActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The photo screens: MainHistoryList groups the photos on the device by folder (once per run, so
 * the files are made before anything uses it), the folder screen sends the photos of a ticked
 * folder and the photo screen sends the ticked photos, each through ServerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoGroupsTest extends TransferTestBase {

    @Test
    public void sendsThePhotosOfTickedFoldersAndTheTickedPhotos() throws Exception {
        String a = "image " + makeFile("DCIM/Camera/a.jpg", 100);
        String b = "image " + makeFile("DCIM/Camera/b.png", 200);
        String c = "image " + makeFile("Pictures/Holiday/c.jpeg", 300);
        // A non-image next to a photo: the folder grid must still show two groups, and the photo
        // grid must hold only the three images.
        makeFile("Pictures/Holiday/notes.txt", 50);

        ActivityController<FilePhotoActivityTest> folders = Robolectric.buildActivity(FilePhotoActivityTest.class,
                new Intent(app, FilePhotoActivityTest.class).putExtra("address", RECEIVER)).setup();
        GridView groups = folders.get().findViewById(R.id.lv1);
        // A non-null adapter is taken as the folders having loaded; the 20 s limit leaves room for
        // a slow scan.
        waitUntil("the folder groups", 20000, () -> groups.getAdapter() != null);
        // Both sides are sorted, so the order in which the folders are grouped does not matter.
        assertEquals(Arrays.asList("Camera", "Holiday"), sorted(labels(groups)));
        // A folder's cell shows a photo of that folder.
        ImageView preview = groups.getAdapter().getView(0, null, groups).findViewById(R.id.imageView_media);
        waitUntil("the folder's photo", 5000, () -> preview.getDrawable() != null);
        // The position is looked up by label because the grid order is not fixed by the test.
        tick(groups, labels(groups).indexOf("Camera"));
        assertEquals("Selected (1)", ((Button) folders.get().findViewById(R.id.select)).getText().toString());
        // Ticking Camera must send both of its photos, a and b, and nothing from Holiday.
        assertEquals(sorted(Arrays.asList(a, b)), sorted(send(folders.get())));
        folders.pause().stop().destroy();

        ActivityController<PhotoActivityTest> photos = Robolectric.buildActivity(PhotoActivityTest.class,
                new Intent(app, PhotoActivityTest.class).putExtra("address", RECEIVER)).setup();
        GridView grid = photos.get().findViewById(R.id.lv);
        waitUntil("the photos", 20000, () -> grid.getAdapter() != null);
        assertEquals(sorted(Arrays.asList(a, b, c)), sorted(labels(grid)));
        // Since the expected list is a and c, this click must take b out of the selection, so the
        // photos are expected to start out selected.
        tick(grid, labels(grid).indexOf(b));
        assertEquals(sorted(Arrays.asList(a, c)), sorted(send(photos.get())));
        photos.pause().stop().destroy();
    }

    /** Next, "Yes, Transfer", then runs the ServerActivity it starts and takes the list it hands out. */
    private List<String> send(Activity screen) throws Exception {
        // Each idle runs what is queued on the main looper: the first lets the dialog opened by
        // Next appear before it is looked up, and the second lets the positive button start the
        // next activity.
        screen.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(RECEIVER, started.getStringExtra("deviceaddress"));
        // The captured intent is run as a real ServerActivity, which then sends to the peer the
        // test plays.
        ActivityController<ServerActivity> server = Robolectric.buildActivity(ServerActivity.class, started).setup();
        try {
            // peer runs receiveList off the main thread, and await blocks until that Future has a
            // result.
            return await("the sent list", peer(TransferTestBase::receiveList));
        } finally {
            // Torn down in finally so that a failed wait does not leave the sender running.
            server.pause().stop().destroy();
        }
    }

    private static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // For the folder grid the name is the folder label, and for the photo grid it is the
            // "image " entry that the assertions compare.
            labels.add(((Model) grid.getAdapter().getItem(i)).getName());
        }
        return labels;
    }

    private static void tick(GridView grid, int position) {
        // The checkbox is clicked on a new cell from getView, so the click only counts if it
        // reaches the adapter's data.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.cb).performClick();
    }

    private static List<String> sorted(List<String> list) {
        // The list is copied so that sorting does not reorder the caller's list.
        List<String> copy = new ArrayList<String>(list);
        Collections.sort(copy);
        return copy;
    }
}
