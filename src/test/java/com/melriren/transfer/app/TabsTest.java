/*
 * Covers the tabbed screen from settings to sending, under Robolectric. Before each test, addFiles
 * puts seven files in place. start sets up each activity and puts its controller at the front of
 * started, so after the test destroyAll tears the screens down newest first. Helpers find a tab's
 * fragment, read its grid's row names, tick a row the way a user would, and pick out the send
 * request dialog. The tests check each tab's rows and sizes, empty tabs, contact export with and
 * without the permission prompt, which ticked rows are handed over, and the stored time range.
 */
package com.melriren.transfer.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The tabbed screen: from the settings to the six tabs, and from ticked rows to the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends TransferTestBase {

    /**
     * New controllers go to the front, so later screens are destroyed before the ones that opened
     * them.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    /**
     * These are kept for the tests that compare paths or bytes.
     */
    private File song2, photo, whatsAppVideo;

    @Before
    public void addFiles() throws Exception {
        addMedia("audio", "Music/song1.mp3", 3000);
        song2 = addMedia("audio", "Music/song2.mp3", 3500);
        addMedia("video", "Movies/clip.mp4", 4000);
        photo = addMedia("images", "DCIM/photo.jpg", 5000);
        addMedia("images", "WhatsApp/Media/IMG-WA0001.jpg", 6000);
        // A path with a space, used for the thumbnail check.
        whatsAppVideo = addMedia("video", "WhatsApp/Media/VID WA0001.mp4", 7000);
        makeFile("Documents/report.pdf", 2000);
    }

    @After
    public void destroyAll() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void settingsNextOpensTabsListingEachTypesFiles() throws Exception {
        MainTransferSettingActivity settings = settings();
        ((CheckBox) settings.findViewById(R.id.music_cb)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.photo_cb)).setChecked(false);
        // With all the boxes cleared, Next shows a toast and starts nothing.
        settings.findViewById(R.id.button2).performClick();
        assertEquals("Select your transferable Item", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        ((CheckBox) settings.findViewById(R.id.music_cb)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.photo_cb)).setChecked(true);
        settings.findViewById(R.id.button2).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(TabFragmentActivity.class.getName(), next.getComponent().getClassName());
        // Registered before the tabs start, so that the retriever shadow has a frame for this
        // video's path.
        ShadowMediaMetadataRetriever.addFrame(whatsAppVideo.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        TabFragmentActivity tabs = start(TabFragmentActivity.class, next);

        String sd = SDCARD.getPath();
        // Every tab lists its files even though settings ticked only Music and Photos; each row is
        // named by its kind and then its path.
        assertEquals(Arrays.asList("music " + sd + "/Music/song1.mp3", "music " + sd + "/Music/song2.mp3"),
                rows(tabs, MusicActivity.class));
        assertEquals(Arrays.asList("video " + sd + "/Movies/clip.mp4"), rows(tabs, VideoActivity.class));
        assertEquals(Arrays.asList("image " + sd + "/DCIM/photo.jpg"), rows(tabs, PhotoActivity.class));
        assertEquals(Arrays.asList("whatsapp " + sd + "/WhatsApp/Media/IMG-WA0001.jpg"),
                rows(tabs, WhatsAppPhotosActivity.class));
        assertEquals(Arrays.asList("whatsappvideo " + sd + "/WhatsApp/Media/VID WA0001.mp4"),
                rows(tabs, WhatsAppVideoActivity.class));
        assertEquals(Arrays.asList("doc " + sd + "/Documents/report.pdf"), rows(tabs, DocumentActivity.class));
        // 2000 bytes gives 2000 / 1024 = 1.953..., which is shown to two places as 1.95 Kb.
        assertEquals("Total Size :1.95 Kb", ((TextView) fragment(tabs, DocumentActivity.class).getView().findViewById(R.id.total_size)).getText().toString());
        // A video whose path holds a space gets its frame as thumbnail.
        GridView videos = fragment(tabs, WhatsAppVideoActivity.class).getView().findViewById(R.id.lv);
        ImageView thumbnail = videos.getAdapter().getView(0, null, videos).findViewById(R.id.imageView_media);
        waitUntil("the thumbnail", 5000, () -> thumbnail.getDrawable() != null);
    }

    @Test
    public void selectAndDeselectListNothingInEmptyTabs() throws Exception {
        // The media list is cleared and the documents folder deleted, so that every tab starts
        // with no rows.
        MediaProvider.files.clear();
        deleteTree(new File(SDCARD, "Documents"));
        TabFragmentActivity tabs = openTabs();
        for (Class<? extends Fragment> tab : Arrays.asList(MusicActivity.class, VideoActivity.class, PhotoActivity.class,
                WhatsAppPhotosActivity.class, WhatsAppVideoActivity.class, DocumentActivity.class)) {
            for (int button : new int[]{R.id.select, R.id.deselect}) {
                fragment(tabs, tab).getView().findViewById(button).performClick();
                // Select and Deselect must add no rows to an empty tab; rows() also gives an empty
                // list for a null adapter.
                assertEquals(new ArrayList<String>(), rows(tabs, tab));
            }
        }
    }

    @Test
    public void nextExportsTheContactsOnEveryWayToTheTabs() throws Exception {
        // Below API 23 no permission is asked for.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is set by reflection and restored in finally to keep it
        // out of other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            MainTransferSettingActivity settings = settings();
            settings.findViewById(R.id.button2).performClick();
            assertOpensTabsAndExportsContacts(settings);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // Asked for, then allowed: the answer goes on as Next does, and the next Next asks no more.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION};
        // Denied up front so that Next has to ask for them.
        shadowOf(app).denyPermissions(permissions);
        MainTransferSettingActivity settings = settings();
        settings.findViewById(R.id.button2).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Arrays.asList(permissions), Arrays.asList(request.requestedPermissions));
        // Consumes the next started intent, if there is one, so the checks below see only what the
        // permission answer starts.
        shadowOf(settings).getNextStartedActivity();
        shadowOf(app).grantPermissions(permissions);
        // new int[n] is all zeros, which equals PERMISSION_GRANTED, so the answer reports every
        // permission as allowed.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[permissions.length]);
        assertOpensTabsAndExportsContacts(settings);
        // Now that the permissions are granted, Next goes straight to the tabs.
        settings.findViewById(R.id.button2).performClick();
        assertEquals(TabFragmentActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertOpensTabsAndExportsContacts(MainTransferSettingActivity settings) {
        // Each way through Next starts ContactIntentService with PARAM_IN_MSG as well as starting
        // the tabs.
        Intent export = shadowOf(settings).getNextStartedService();
        assertEquals(ContactIntentService.class.getName(), export.getComponent().getClassName());
        assertTrue(export.hasExtra(ContactIntentService.PARAM_IN_MSG));
        assertEquals(TabFragmentActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendAllGivesTheReceiverTheRowsTickedInTwoTabs() throws Exception {
        TabFragmentActivity tabs = openTabs();
        // Row 1 of music is song2 and row 0 of photos is photo; these two are the only entries
        // expected below.
        tick(tabs, MusicActivity.class, 1);
        tick(tabs, PhotoActivity.class, 0);
        // The documents tab starts with every row ticked.
        tick(tabs, DocumentActivity.class, 0);
        tabs.findViewById(R.id.send_all).performClick();
        Intent send = shadowOf(tabs).getNextStartedActivity();
        assertEquals(RECEIVER, send.getStringExtra("deviceaddress"));
        TabPagerServerActivity server = start(TabPagerServerActivity.class, send);

        // One count text is awaited, then all six are compared as one joined string so that a
        // mismatch shows them all.
        waitUntil("the counts", 10000, () -> text(server, R.id.whatsappvideo_text_id).startsWith("WhatsApp Video"));
        assertEquals("Music count : 1|Video count : 0|Image count :1|WhatsApp Photos :0|WhatsApp Video :0|"
                + "Docuemnt count :0", text(server, R.id.music_text_id) + "|" + text(server, R.id.video_text_id)
                + "|" + text(server, R.id.image_text_id) + "|" + text(server, R.id.whatsappimage_text_id)
                + "|" + text(server, R.id.whatsappvideo_text_id) + "|" + text(server, R.id.document_text_id));
        // The receiving peer is started before the request is accepted.
        Future<List<String>> list = peer(TransferTestBase::receiveList);
        // request() returns a dialog only while the "Send File Request" dialog is showing.
        waitUntil("the send request", 30000, () -> request() != null);
        request().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sender's wait before the next screen keeps the main thread free.
        longestIdle = 0;
        // Only the ticked rows go, music before image, each as kind and path.
        assertEquals(Arrays.asList("music " + song2.getPath(), "image " + photo.getPath()), await("the list", list));

        // peek waits without consuming the intent, so getNextStartedActivity can still take it
        // below.
        waitUntil("the second screen", 30000, () -> shadowOf(server).peekNextStartedActivity() != null);
        assertTrue(longestIdle + " ms", longestIdle < 4000);
        start(ServerSecondActivity.class, shadowOf(server).getNextStartedActivity());
        List<byte[]> files = await("the files", peer(TransferTestBase::receiveFiles));
        // The bytes come in the same order as the list: song2 first, then photo.
        assertEquals(2, files.size());
        assertArrayEquals(Files.readAllBytes(song2.toPath()), files.get(0));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), files.get(1));
    }

    @Test
    public void photoTabNextSendsOnlyThatTabsTickedRows() throws Exception {
        TabFragmentActivity tabs = openTabs();
        tick(tabs, PhotoActivity.class, 0);
        // The documents tab, built after the photo tab, starts with its row ticked and is not sent.
        fragment(tabs, PhotoActivity.class).getView().findViewById(R.id.next).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send screen is waited for rather than read at once after the confirmation.
        waitUntil("the send screen", 5000, () -> shadowOf(tabs).peekNextStartedActivity() != null);
        Intent send = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ServerActivity.class.getName(), send.getComponent().getClassName());

        start(ServerActivity.class, send);
        assertEquals(Arrays.asList("image " + photo.getPath()), await("the list", peer(TransferTestBase::receiveList)));
    }

    @Test
    public void sendAllWithOnlyContactsTickedSendsTheirCsv() throws Exception {
        File csv = makeFile("MelriRenApp/Server_cache/my_test_contact.csv", 300);
        MainTransferSettingActivity settings = settings();
        ((CheckBox) settings.findViewById(R.id.contact_cb)).setChecked(true);
        settings.findViewById(R.id.button2).performClick();
        TabFragmentActivity tabs = start(TabFragmentActivity.class, shadowOf(settings).getNextStartedActivity());
        // The documents tab starts with its row ticked.
        tick(tabs, DocumentActivity.class, 0);
        tabs.findViewById(R.id.send_all).performClick();
        assertEquals(TabPagerServerActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        // Send All leaves the list as a JSON string in the server cache's musicdata file; it is
        // read back and parsed into entries.
        String list = (String) RetriveandSaveJSONdatafromfile.objectFromFile(SDCARD + "/MelriRenApp/Server_cache/musicdata");
        // With only contacts left ticked, the one entry is the csv.
        assertEquals(Arrays.asList("contacts " + csv), Arrays.asList(new Gson().fromJson(list, String[].class)));
    }

    @Test
    public void spinnerHoldsTheRangesAndComesBackOnTheStoredOne() throws Exception {
        Spinner spinner = settings().findViewById(R.id.time_spinner);
        List<String> ranges = new ArrayList<String>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            ranges.add((String) spinner.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("All", "Last 1 Day", "Last 5 Days", "Last 10 Days", "Last 15 Days",
                "Last 20 Days", "Last 30 Days", "Last 60 Days", "Last 90 Days", "Last 6 Months", "Last 1 Years",
                "Last 2 Years", "Last 3 Years"), ranges);

        // Position 9 is "Last 6 Months" in the list above, and the toast shows that the choice was
        // handled.
        spinner.setSelection(9);
        waitUntil("the selection", 5000, () -> "Selected : Last 6 Months".equals(ShadowToast.getTextOfLatestToast()));
        Spinner again = settings().findViewById(R.id.time_spinner);
        // A new settings screen comes back on position 9, so the choice was stored.
        assertEquals(9, again.getSelectedItemPosition());
    }

    /** The settings screen for the receiver, with only Music and Photos ticked. */
    private MainTransferSettingActivity settings() {
        Intent intent = new Intent(app, MainTransferSettingActivity.class).putExtra("address", RECEIVER);
        MainTransferSettingActivity settings = start(MainTransferSettingActivity.class, intent);
        // Every other box is cleared explicitly so that state saved by an earlier test cannot add
        // kinds.
        for (int id : new int[] {R.id.video_cb, R.id.doc_cb, R.id.contact_cb, R.id.whatsappphoto_cb,
                R.id.whatsappvideo_cb}) {
            ((CheckBox) settings.findViewById(id)).setChecked(false);
        }
        ((CheckBox) settings.findViewById(R.id.music_cb)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.photo_cb)).setChecked(true);
        return settings;
    }

    private TabFragmentActivity openTabs() {
        MainTransferSettingActivity settings = settings();
        settings.findViewById(R.id.button2).performClick();
        return start(TabFragmentActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Added at index 0 so that destroyAll goes newest first.
        started.add(0, controller);
        return controller.get();
    }

    private static Fragment fragment(TabFragmentActivity tabs, Class<? extends Fragment> tab) {
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment;
            }
        }
        // A missing tab fails the test with its name.
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static List<String> rows(TabFragmentActivity tabs, Class<? extends Fragment> tab) {
        Adapter adapter = ((GridView) fragment(tabs, tab).getView().findViewById(R.id.lv)).getAdapter();
        List<String> rows = new ArrayList<String>();
        // A tab with no adapter yet yields an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(((Model) adapter.getItem(i)).getName());
        }
        return rows;
    }

    /** Ticks a row as the user does: photo and document rows by their checkbox, the others by the row. */
    private static void tick(TabFragmentActivity tabs, Class<? extends Fragment> tab, int row) {
        GridView grid = fragment(tabs, tab).getView().findViewById(R.id.lv);
        View view = grid.getAdapter().getView(row, null, grid);
        (grid.getAdapter() instanceof CustomAdapter ? view.findViewById(R.id.cb) : view).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The "Send File Request" dialog on screen, if any. */
    private static AlertDialog request() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null title into "null", so the equals check cannot throw.
        return dialog != null && dialog.isShowing()
                && "Send File Request".equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
    }
}
