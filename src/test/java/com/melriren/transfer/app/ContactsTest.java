/*
 * Runs the contacts path under Robolectric with an in-memory contacts provider registered under
 * the contacts authority. One test has ContactIntentService write the CSV from two inserted
 * contacts, one has it read a CSV into the provider, and one drives ClientActivity and then
 * ClientSecondActivity against a peer on port 8080 that serves first the list and then the files,
 * and finally runs the service the receiver starts. Each test gets a new provider, and the service
 * is always run on the test thread through handle.
 */
package com.melriren.transfer.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Future;

/**
 * Contacts travel as a CSV: the sender writes it from its contacts and lists it, the receiver
 * saves it in Media/ and adds the contacts it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends TransferTestBase {

    /** The CSV of the contacts Ann Lee (555 0101) and Bob Stone (555 0202), as the app writes it. */
    private static final String CSV = "\"Name/Number\"\n\"Ann Lee\",\"555 0101\"\n\"Bob Stone\",\"555 0202\"\n";

    /**
     * Rebuilt before each test, so no contacts carry over between tests.
     */
    private ContactsProvider contacts;

    @Before
    public void setUpContacts() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Registering under ContactsContract.AUTHORITY routes the app's resolver calls on contacts
        // URIs to this provider.
        contacts = Robolectric.buildContentProvider(ContactsProvider.class).create(info).get();
    }

    @Test
    public void createCsvWritesEveryContactWithItsNumber() throws Exception {
        // The two numbers have different phone types, and both still reach the CSV.
        addContact("Ann Lee", "555 0101", Phone.TYPE_MOBILE);
        addContact("Bob Stone", "555 0202", Phone.TYPE_HOME);
        Intent createCsv = new Intent(app, ContactIntentService.class).putExtra(ContactIntentService.PARAM_IN_MSG, "createcsv");
        // A CSV that can't be opened is not written.
        File csv = new File(MainActivity.path, "my_test_contact.csv");
        // A directory at the CSV's path makes the first run fail to open the file; deleting it
        // lets the second run write, and the assertion then shows that only that one run's content
        // is in the file.
        csv.mkdirs();
        handle(createCsv);
        csv.delete();

        handle(createCsv);

        // The header line comes first, then one line per contact in the order the contacts were
        // added.
        assertEquals(CSV, read(csv));
    }

    @Test
    public void readCsvAddsOneContactPerRowAndNothingWithoutCsv() throws Exception {
        // The read request goes in PARAM_OUT_MSG, while the create request goes in PARAM_IN_MSG.
        Intent readCsv = new Intent(app, ContactIntentService.class).putExtra(ContactIntentService.PARAM_OUT_MSG, "readcsv");
        handle(readCsv);
        // With no CSV in Media yet the service adds no contact.
        assertEquals(Collections.emptyList(), contacts.list());

        // The reading side looks for the CSV under MelriRenApp/Media, not under MainActivity.path.
        write(new File(SDCARD, "MelriRenApp/Media/my_test_contact.csv"));
        handle(readCsv);
        // Each line after the header yields one contact, its name and then its number.
        assertEquals(Arrays.asList("Ann Lee 555 0101", "Bob Stone 555 0202"), contacts.list());
    }

    @Test
    public void receivedCsvLandsInMediaAndItsContactsAreAdded() throws Exception {
        // The sending side's CSV sits in MainActivity.path, and the test expects the receiver to
        // store it under Media.
        File csv = write(new File(MainActivity.path, "my_test_contact.csv"));
        File song = makeFile("Music/song.mp3", 3000);
        // The test takes the sender's place on port 8080, and the same server socket answers first
        // the list request and then the file request.
        ServerSocket server = new ServerSocket(8080);
        ActivityController<ClientActivity> client = null;
        ActivityController<ClientSecondActivity> receiver = null;
        try {
            // Entries take the "<type> <path>" form that TabFragmentActivity collects, the CSV
            // first.
            List<String> entries = Arrays.asList("contacts " + csv.getPath(), "music " + song.getPath());
            Future<Void> list = peer(() -> serveList(server, entries));
            client = Robolectric.buildActivity(ClientActivity.class,
                    new Intent(app, ClientActivity.class).putExtra("ipaddress", "127.0.0.1")).setup();
            await("the list", list);
            ShadowActivity first = shadowOf(client.get());
            // peek leaves the started intent in place, so it can be taken on the next step to
            // build the receiver.
            waitUntil("the second screen", 10000, () -> first.peekNextStartedActivity() != null);

            Future<Void> files = peer(() -> serveFiles(server, csv, song));
            // getNextStartedActivity consumes the intent that ClientActivity started.
            receiver = Robolectric.buildActivity(ClientSecondActivity.class, first.getNextStartedActivity()).setup();
            await("the files", files);
            ShadowActivity second = shadowOf(receiver.get());
            // Robolectric records a started service instead of running it, so the test waits for
            // the intent and runs it itself.
            waitUntil("the contacts import", 10000, () -> second.peekNextStartedService() != null);
            Intent service = second.getNextStartedService();
            assertEquals(ContactIntentService.class.getName(), service.getComponent().getClassName());
            handle(service);
        } finally {
            // Closed before the activities are torn down, so port 8080 is released even when an
            // assertion fails.
            server.close();
            if (receiver != null) {
                receiver.pause().stop().destroy();
            }
            if (client != null) {
                client.pause().stop().destroy();
            }
        }

        assertEquals(CSV, read(new File(SDCARD, "MelriRenApp/Media/my_test_contact.csv")));
        // The music file must arrive byte for byte under Media/Music.
        assertArrayEquals(Files.readAllBytes(song.toPath()),
                Files.readAllBytes(new File(SDCARD, "MelriRenApp/Media/Music/song.mp3").toPath()));
        assertEquals(Arrays.asList("Ann Lee 555 0101", "Bob Stone 555 0202"), contacts.list());
    }

    /** Runs the intent through the service the way the system would. */
    private void handle(Intent intent) {
        // create alone, without start, followed by a direct onHandleIntent call, does the work on
        // the test thread, so it is done when handle returns.
        IntentServiceController<ContactIntentService> service = Robolectric.buildIntentService(ContactIntentService.class, intent).create();
        service.get().onHandleIntent(intent);
        service.destroy();
    }

    private void addContact(String name, String number, int type) {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        // The raw contact is inserted first for its id, which both data rows then carry.
        values.put(Data.RAW_CONTACT_ID, ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues())));
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        // values is reused: Phone.NUMBER names the same data1 column as the display name, so the
        // number replaces the name in it, and the earlier name row is unaffected because insert
        // stores a copy.
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, type);
        resolver.insert(Data.CONTENT_URI, values);
    }

    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Writes the same bytes the app writes, encoded as UTF-8.
        Files.write(file.toPath(), CSV.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The contacts store: raw contacts and their data rows; it answers the contact list and a
     * contact's phone numbers, a contact being its one raw contact.
     */
    public static class ContactsProvider extends QueryProvider {

        private final List<ContentValues> data = new ArrayList<ContentValues>();
        private long rawContacts;

        /** Each contact as "name number", in the order they were added. */
        List<String> list() {
            // Keyed by raw contact id, which counts up from 1, so the TreeMap yields contacts in
            // insertion order; Ann's name row "Ann Lee" and phone row "555 0101" merge into "Ann
            // Lee 555 0101".
            Map<Long, String> contacts = new TreeMap<Long, String>();
            for (ContentValues row : data) {
                // Name and number are both kept in data1.
                contacts.merge(row.getAsLong(Data.RAW_CONTACT_ID), row.getAsString(Data.DATA1), (a, b) -> a + " " + b);
            }
            return new ArrayList<String>(contacts.values());
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.equals(RawContacts.CONTENT_URI)) {
                // Raw contacts are only counted, never stored; ids start at 1.
                return ContentUris.withAppendedId(uri, ++rawContacts);
            }
            // Copied so that a caller that goes on changing its ContentValues does not change the
            // stored row.
            data.add(new ContentValues(values));
            // A data row's id is its 1-based position in data.
            return ContentUris.withAppendedId(uri, data.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Any URI other than phones is answered as the contact list, built from the name rows.
            boolean phones = uri.equals(Phone.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : data) {
                String id = row.getAsString(Data.RAW_CONTACT_ID);
                if (row.getAsString(Data.MIMETYPE).equals(phones ? Phone.CONTENT_ITEM_TYPE : StructuredName.CONTENT_ITEM_TYPE)
                        && (!phones || selection.equals(Data.CONTACT_ID + " = " + id))) {
                    MatrixCursor.RowBuilder out = cursor.newRow();
                    for (String column : projection) {
                        // _ID is answered with the raw contact id, DISPLAY_NAME is read from the
                        // name row's data1, and any other column is read under its own name.
                        out.add(column.equals(Contacts._ID) ? id
                                : row.get(column.equals(Contacts.DISPLAY_NAME) ? StructuredName.DISPLAY_NAME : column));
                    }
                }
            }
            return cursor;
        }
    }
}
