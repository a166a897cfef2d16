/*
 * Drives MainActivity under Robolectric on the tests' network: it waits for the scan to fill the
 * device list, sets the category boxes and the time spinner, clicks the first device and checks
 * the intent that click starts. That intent then builds TestMainActivity, whose file list is
 * checked through its ticked rows and its select, deselect and confirm controls. The helpers at
 * the end wait for a scan to finish, click the first device row and read rows from a file-list
 * adapter.
 */
package com.melriren.transfer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: its scan of the Wi-Fi, its category boxes, and the file list a device click opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TransferTestBase {

    /**
     * The six category boxes; a test that unticks all of them needs each of their ids.
     */
    private static final int[] BOXES = {R.id.music_cb, R.id.video_cb, R.id.photo_cb, R.id.doc_cb, R.id.contact_cb, R.id.whatsappphoto_cb};

    @Test
    public void scanListsTheDevicesOnTheWifiAndRescanListsThemAgain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        List<String> devices = scan(controller.get());
        // 127.0.0.1 answers to its name, by its access code: first and last part of the address.
        assertTrue(devices.toString(), devices.contains("localhost\n1271"));
        // A device reached through the hotspot is listed under the Wi-Fi name instead of a host
        // name.
        assertTrue(devices.toString(), devices.contains("Hotspot : \"TestNet\"\n127200"));
        // The tests' network has a gap at the last address the scan waits for (src/test/netns/bin/java).
        assertFalse(devices.toString(), devices.contains("Hotspot : \"TestNet\"\n127254"));

        ListView list = (ListView) controller.get().findViewById(R.id.ip_main_list);
        Adapter before = list.getAdapter();
        // Rescan hides its own button until the new scan ends, and scan waits for it to show
        // again.
        controller.get().findViewById(R.id.rescan_button).performClick();
        assertEquals(View.GONE, controller.get().findViewById(R.id.rescan_button).getVisibility());
        devices = scan(controller.get());
        // A rescan sets a new adapter instead of refilling the old one.
        assertNotSame(before, list.getAdapter());
        assertTrue(devices.toString(), devices.contains("localhost\n1271"));
        controller.pause().stop().destroy();
    }

    @Test
    public void boxesKeepTheirStateAndNoneTickedStopsADeviceClick() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int box : BOXES) {
            ((CheckBox) controller.get().findViewById(box)).setChecked(false);
        }
        scan(controller.get());
        // Building a new activity after this one is destroyed shows that the unticked state
        // outlasts the instance.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (int box : BOXES) {
            assertFalse(((CheckBox) activity.findViewById(box)).isChecked());
        }
        scan(activity);
        clickDevice(activity);
        // With no box ticked, the click shows a toast and starts nothing.
        assertEquals("Select your transferable Item", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void deviceClickListsTheFilesOfTheTickedTypes() throws Exception {
        // The files on disk: one music file, one photo, and two documents, of which one is three
        // days old.
        addMedia("audio", "Music/song.mp3", 3000);
        addMedia("images", "DCIM/photo.jpg", 2000);
        makeFile("Documents/report.pdf", 1000);
        makeFile("Documents/old.txt", 1000).setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // "Last 1 Day" leaves out the document of three days ago.
        ((Spinner) main.get().findViewById(R.id.time_spinner)).setSelection(1);
        // Only the music and document boxes stay ticked, so the photo is left out.
        for (int box : new int[]{R.id.video_cb, R.id.photo_cb, R.id.contact_cb, R.id.whatsappphoto_cb}) {
            ((CheckBox) main.get().findViewById(box)).setChecked(false);
        }
        scan(main.get());
        clickDevice(main.get());
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(TestMainActivity.class.getName(), intent.getComponent().getClassName());
        // The scan only finds 127.0.0.x addresses, and the clicked row is the first one.
        assertTrue(intent.getStringExtra("address").startsWith("127.0.0."));
        // The spinner's position is passed as timelimit: position 1 gives 1.
        assertEquals(1, intent.getIntExtra("timelimit", 0));
        main.pause().stop().destroy();

        ActivityController<TestMainActivity> list = Robolectric.buildActivity(TestMainActivity.class, intent).setup();
        final GridView grid = (GridView) list.get().findViewById(R.id.lv);
        // The list is built off the main thread, so the test waits until the grid has an adapter.
        waitUntil("the file list", 10000, () -> grid.getAdapter() != null);
        // 2 rows, the song and report.pdf: the photo drops out by its box, old.txt by its age;
        // both rows start ticked.
        assertEquals(rows(grid.getAdapter(), true).toString(), 2, grid.getAdapter().getCount());
        // Rows read "<type> <path>", music before documents.
        assertEquals("music " + SDCARD + "/Music/song.mp3", rows(grid.getAdapter(), true).get(0));
        assertEquals("doc " + SDCARD + "/Documents/report.pdf", rows(grid.getAdapter(), true).get(1));

        // Deselect unticks every row.
        list.get().findViewById(R.id.deselect).performClick();
        assertTrue(rows(grid.getAdapter(), true).isEmpty());
        // With nothing ticked, confirming opens no sender.
        list.get().findViewById(R.id.next).performClick();
        // Idling the main looper lets the confirm dialog show before its positive button is
        // clicked, and again lets that click take effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The same toast TabFragmentActivity shows on an empty send.
        assertEquals("Select your item to transfer", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list.get()).getNextStartedActivity());

        list.get().findViewById(R.id.select).performClick();
        assertEquals(2, rows(grid.getAdapter(), true).size());
        // A row's box unticks just that row.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb).performClick();
        assertEquals(1, rows(grid.getAdapter(), true).size());
        list.pause().stop().destroy();
    }

    @Test
    public void deviceClickBeforeThePermissionsAreGrantedListsFilesForThatDeviceAfterAllow() throws Exception {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        // Denied up front so the device click has to ask for them first.
        shadowOf(app).denyPermissions(permissions);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((CheckBox) activity.findViewById(R.id.music_cb)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.time_spinner)).setSelection(2);
        scan(activity);
        clickDevice(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The click asks for the permissions, and opens nothing else until the answer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // The permission request was the only activity started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(permissions);
        // Java fills int arrays with 0, which is PERMISSION_GRANTED, so this array grants every
        // requested permission.
        int[] granted = new int[request.requestedPermissions.length];
        // Called directly, as the system would after the user allows.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestMainActivity.class.getName(), intent.getComponent().getClassName());
        String device = (String) ((ListView) activity.findViewById(R.id.ip_main_list)).getItemAtPosition(0);
        assertTrue(intent.getStringExtra("address").startsWith("127.0.0."));
        // The clicked row ends with the access code of the address the intent carries, so the list
        // opens for the device clicked before the request.
        assertTrue(device.endsWith(activity.getAddressCode(intent.getStringExtra("address"))));
        // Spinner position 2 is passed through as timelimit 2.
        assertEquals(2, intent.getIntExtra("timelimit", 0));
        controller.pause().stop().destroy();
    }

    /** Waits for the scan to end and gives the device list. */
    private static List<String> scan(final MainActivity activity) throws Exception {
        final View rescan = activity.findViewById(R.id.rescan_button);
        final ListView devices = (ListView) activity.findViewById(R.id.ip_main_list);
        // The scan is over once rescan is visible again and the list has an adapter; it may take
        // up to 30 seconds.
        waitUntil("the scan", 30000, () -> rescan.getVisibility() == View.VISIBLE && devices.getAdapter() != null);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            names.add((String) devices.getAdapter().getItem(i));
        }
        return names;
    }

    private static void clickDevice(MainActivity activity) {
        ListView devices = (ListView) activity.findViewById(R.id.ip_main_list);
        // Fires the list's item click listener for position 0 without a row view.
        devices.performItemClick(null, 0, 0);
    }

    /** The rows of a file list that are ticked (or all of them). */
    private static List<String> rows(Adapter adapter, boolean tickedOnly) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Model row = (Model) adapter.getItem(i);
            // With tickedOnly false, every row is returned whether ticked or not.
            if (row.getSelected() || !tickedOnly) {
                rows.add(row.getName());
            }
        }
        return rows;
    }
}
