/*
 * Runs whole transfers under Robolectric, with the test playing the other phone through local
 * sockets on port 8080. The sending tests choose kinds through saved flags, open the file list,
 * confirm, and then run each screen that starts in turn while peer threads receive the list and
 * the file bytes. The receiving tests start MainActivity, ClientActivity or ClientSecondActivity,
 * serve a list and files from a ServerSocket, and check the saved files, counts, toasts and status
 * text. Each controller is paused, stopped and destroyed at the end of its step. Any test that
 * binds 8080 closes the socket in finally so the next test can bind it again.
 */
package com.melriren.transfer.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

/**
 * A whole transfer, with the test playing the other phone on 127.0.0.1:8080.
 */
@RunWith(RobolectricTestRunner.class)
public class SendReceiveTest extends TransferTestBase {

    @Test
    public void sendsTheTickedFilesInListOrder() throws Exception {
        File song = addMedia("audio", "Music/song.mp3", 5000);
        File report = makeFile("Documents/report.pdf", 7000);
        ActivityController<TestMainActivity> list = fileList("music", "doc");
        confirm(list.get());
        // Each entry is the kind followed by the path, music first and then doc as in the list,
        // and the files must follow in the same order.
        assertSends(shadowOf(list.get()).getNextStartedActivity(), Arrays.asList("music " + song, "doc " + report), song, report);
        list.pause().stop().destroy();
    }

    @Test
    public void contactsAloneSendTheirCsv() throws Exception {
        // Only contacts is chosen, so the single entry must be this csv in the server cache
        // folder.
        File csv = makeFile("MelriRenApp/Server_cache/my_test_contact.csv", 300);
        ActivityController<TestMainActivity> list = fileList("contacts");
        confirm(list.get());
        assertSends(shadowOf(list.get()).getNextStartedActivity(), Arrays.asList("contacts " + csv), csv);
        list.pause().stop().destroy();
    }

    @Test
    public void anEmptyListSendsNothingThatAnEarlierListPicked() throws Exception {
        addMedia("audio", "Music/song.mp3", 5000);
        // An earlier list with music chosen is opened and then destroyed; the later video-only
        // list must not send what that one picked.
        fileList("music").pause().stop().destroy();
        ActivityController<TestMainActivity> list = fileList("video");
        confirm(list.get());
        // With nothing to send, a toast asks for a selection and no sender is started.
        assertEquals("Select your item to transfer", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list.get()).getNextStartedActivity());
        list.pause().stop().destroy();
    }

    @Test
    public void acceptsARequestAndSavesEachFileInItsTypesFolder() throws Exception {
        File song = makeFile("Sender/song.mp3", 4000);
        File photo = makeFile("Sender/photo.jpg", 3000);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Plays a requesting phone: it connects, then reads until the listener closes the
        // connection.
        await("the request", peer(() -> {
            Socket request = connect();
            while (request.getInputStream().read() != -1) {
                // The listener answers with its device model.
            }
            request.close();
            return null;
        }));
        waitUntil("the request dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You Received Media files", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent receive = started(main.get(), ClientActivity.class);
        assertEquals("127.0.0.1", receive.getStringExtra("ipaddress"));

        // Bound before ClientActivity is set up, so that its connection to 8080 finds a listener;
        // the same socket serves the list first and then the files.
        final ServerSocket sender = new ServerSocket(8080);
        Future<Void> sending = peer(() -> {
            // Each entry's kind sets the folder the file is saved in: music goes to Music and
            // image to Picture, as checked below.
            serveList(sender, Arrays.asList("music " + song, "image " + photo));
            return serveFiles(sender, song, photo);
        });
        ActivityController<ClientActivity> client = Robolectric.buildActivity(ClientActivity.class, receive).setup();
        Intent next = started(client.get(), ClientSecondActivity.class);
        ActivityController<ClientSecondActivity> second = Robolectric.buildActivity(ClientSecondActivity.class, next).setup();
        // The sender's work must finish before its socket is closed.
        await("the files", sending);
        sender.close();
        final ClientSecondActivity screen = second.get();
        waitUntil("the end of the transfer", 10000, () -> text(screen, R.id.current_status).startsWith("All file Received!"));

        // Received files are placed under MelriRenApp/Media, in a folder for each kind.
        File media = new File(SDCARD, "MelriRenApp/Media");
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(new File(media, "Music/song.mp3").toPath()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(media, "Picture/photo.jpg").toPath()));
        assertEquals("Music Count : 1", text(screen, R.id.music_text_id));
        assertEquals("Image Count :1", text(screen, R.id.image_text_id));
        // Only the kinds that arrived show a visible check mark with a drawable, while video stays
        // INVISIBLE.
        for (int mark : new int[]{R.id.music_check_mark, R.id.image_check_mark}) {
            assertEquals(View.VISIBLE, screen.findViewById(mark).getVisibility());
            assertNotNull(((ImageView) screen.findViewById(mark)).getDrawable());
        }
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.video_check_mark).getVisibility());

        // Open Folder offers the received files; Restart goes home.
        screen.findViewById(R.id.openfilemanagerbutton).performClick();
        // Open Folder starts a chooser, and the intent it wraps must be a GET_CONTENT.
        Intent folder = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, folder.getAction());
        screen.findViewById(R.id.restarttransferbutton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The screens are torn down newest first.
        second.pause().stop().destroy();
        client.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void leavingWhileTheListArrivesConnectsNoMore() throws Exception {
        // The test binds 8080 itself so that it can count how many times ClientActivity connects.
        ServerSocket sender = new ServerSocket(8080);
        try {
            ActivityController<ClientActivity> client = Robolectric.buildActivity(ClientActivity.class,
                    new Intent(app, ClientActivity.class).putExtra("ipaddress", "127.0.0.1")).setup();
            Socket list = sender.accept();
            // Only a first int is written, so the client is left waiting for the rest of the list
            // when it is destroyed.
            new DataOutputStream(list.getOutputStream()).writeInt(100);
            client.pause().stop().destroy();
            // A new connection within 4 s fails the test, and a SocketTimeoutException passes it.
            sender.setSoTimeout(4000);
            try {
                sender.accept();
                fail("the left screen connected again");
            } catch (SocketTimeoutException expected) {
            }
            // The list socket stays open until after the check, so its end cannot be what stops
            // the client.
            list.close();
        } finally {
            sender.close();
        }
    }

    @Test
    public void aListThatIsNotTheSendersStringAsksForNoFiles() throws Exception {
        // Writes the list file that ClientSecondActivity reads directly, with no ClientActivity in
        // front of it.
        File list = new File(SDCARD, "MelriRenApp/Media/musicdata");
        list.getParentFile().mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(list));
        // An ArrayList object is written where receive writes a JSON string, so reading must fail
        // with the error toast.
        out.writeObject(new ArrayList<String>(Arrays.asList("music /song.mp3")));
        out.close();
        ActivityController<ClientSecondActivity> second = Robolectric.buildActivity(ClientSecondActivity.class,
                new Intent(app, ClientSecondActivity.class).putExtra("address", "127.0.0.1")).setup();
        waitUntil("the error", 10000, () -> "Something wrong: the file list can't be read".equals(ShadowToast.getTextOfLatestToast()));
        second.pause().stop().destroy();
    }

    @Test
    public void aFileThatCantBeSavedOrIsCutShortEndsTheTransferWithAnError() throws Exception {
        // The Music folder is taken by a file, so the song can't be saved; the document after it
        // is not read from the song's bytes (zeros, which would make an empty document).
        File report = makeFile("Sender/report.pdf", 2000);
        File song = new File(SDCARD, "Sender/song.mp3");
        Files.write(song.toPath(), new byte[100]);
        // The app's folders are created first so that the Music folder exists before it is
        // replaced.
        new CreateFolderHelper().makeFolder();
        File music = new File(SDCARD, "MelriRenApp/Media/Music");
        deleteTree(music);
        // A plain file named Music stands where the folder should be, so the song cannot be saved.
        music.createNewFile();
        receive(Arrays.asList("music " + song, "doc " + report), server -> serveFiles(server, song, report));
        // The document that follows the failed song must not be saved either.
        assertFalse(new File(SDCARD, "MelriRenApp/Media/Document/report.pdf").exists());

        // The sender goes before the song's announced length has come.
        deleteTree(music);
        music.mkdirs();
        receive(Arrays.asList("music " + song), server -> {
            Socket socket = server.accept();
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(1);
            // The long 1000 is the announced length, but only 10 bytes follow before the close.
            out.writeLong(1000);
            out.write(new byte[10]);
            socket.close();
            return null;
        });
    }

    /** Receives the files of this list from the sender, and checks that the transfer fails. */
    private void receive(List<String> entries, SenderWork work) throws Exception {
        // The list is a Gson JSON string written inside an object stream, the same musicdata file
        // the other cases read.
        ObjectOutputStream list = new ObjectOutputStream(new FileOutputStream(new File(SDCARD, "MelriRenApp/Media/musicdata")));
        list.writeObject(new Gson().toJson(entries));
        list.close();
        // Cleared so that a toast left by an earlier case cannot satisfy the wait below.
        ShadowToast.reset();
        ServerSocket server = new ServerSocket(8080);
        try {
            // The sender runs on a peer thread against the socket that is already bound.
            Future<Void> sending = peer(() -> work.serve(server));
            ActivityController<ClientSecondActivity> second = Robolectric.buildActivity(ClientSecondActivity.class,
                    new Intent(app, ClientSecondActivity.class).putExtra("address", "127.0.0.1")).setup();
            // The sender may find the connection closed before all is written.
            waitUntil("the error", 60000, () -> sending.isDone()
                    && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Something wrong"));
            // The status text must not report success.
            assertFalse(text(second.get(), R.id.current_status).startsWith("All file Received!"));
            second.pause().stop().destroy();
        } finally {
            server.close();
        }
    }

    /**
     * Lets each case supply its own sender; the Void return lets the lambda end with return null.
     */
    private interface SenderWork {
        Void serve(ServerSocket server) throws Exception;
    }

    /** The file list as MainActivity's device click opens it, with just these kinds chosen, once it is loaded. */
    private ActivityController<TestMainActivity> fileList(String... kinds) throws Exception {
        // A flag is saved for each of the six kinds, true only for the ones passed in, before the
        // screen that reads them is built.
        TransferUtlilites choices = new TransferUtlilites(app);
        for (String kind : new String[]{"music", "video", "photo", "whatsapp", "doc", "contacts"}) {
            choices.saveInSp(kind, Arrays.asList(kinds).contains(kind));
        }
        // The address extra is the receiver that the sender later gets as deviceaddress.
        Intent pick = new Intent(app, TestMainActivity.class).putExtra("timelimit", 0).putExtra("address", RECEIVER);
        ActivityController<TestMainActivity> list = Robolectric.buildActivity(TestMainActivity.class, pick).setup();
        // The total size text becoming non-empty is taken as the list having loaded.
        waitUntil("the file list", 10000, () -> text(list.get(), R.id.total_size).length() > 0);
        return list;
    }

    /** Next, then "Yes, Transfer". */
    private static void confirm(TestMainActivity list) {
        // The idles work as in PhotoGroupsTest: the first lets the dialog appear before it is
        // looked up, and the second lets the positive click start the sender.
        list.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the sender that the file list opened, as its receiver: it hands on these entries, then these files. */
    private static void assertSends(Intent send, List<String> entries, File... files) throws Exception {
        assertEquals(RECEIVER, send.getStringExtra("deviceaddress"));
        ActivityController<ServerActivity> server = Robolectric.buildActivity(ServerActivity.class, send).setup();
        // The sender's wait before the next screen keeps the main thread free.
        longestIdle = 0;
        // The entries must arrive in order, equal to the expected list.
        assertEquals(entries, await("the file list", peer(() -> receiveList())));

        // Waits up to 30 s for ServerActivity to open ServerSecondActivity.
        Intent next = started(server.get(), ServerSecondActivity.class);
        // The longest main-thread stall since the reset must stay below 4000 ms.
        assertTrue(longestIdle + " ms", longestIdle < 4000);
        server.pause().stop().destroy();
        ActivityController<ServerSecondActivity> second = Robolectric.buildActivity(ServerSecondActivity.class, next).setup();
        List<byte[]> received = await("the files", peer(() -> receiveFiles()));
        assertEquals(files.length, received.size());
        // The files arrive in the same order as the files argument and are compared byte for byte.
        for (int i = 0; i < files.length; i++) {
            assertArrayEquals(Files.readAllBytes(files[i].toPath()), received.get(i));
        }
        // Only after the bytes are received does the second screen show "All files sent!".
        waitUntil("the end of the send", 5000, () -> text(second.get(), R.id.msg).equals("All files sent!"));
        second.pause().stop().destroy();
    }

    /** Waits until the activity starts the given screen, and gives its intent. */
    private static Intent started(Activity activity, Class<?> screen) throws Exception {
        // A one-slot array lets the lambda keep the intent it found. Each poll consumes one
        // started intent, so if another activity is started first, the class check fails.
        Intent[] intent = new Intent[1];
        waitUntil(screen.getSimpleName(), 30000, () -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
