package com.melriren.transfer.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fixed external storage folder, a Wi-Fi connection on 127.0.0.1, the
 * permissions granted, and a small media provider that lists the files a test adds.
 */
public abstract class TransferTestBase {

    protected static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

    /**
     * The receiver's address that the sending screens are given. On one machine their request to
     * the receiver would reach their own port 8080, so it goes to an address that no connection
     * reaches, and fails at once; the test plays the receiver on 127.0.0.1:8080.
     */
    protected static final String RECEIVER = "255.255.255.255";

    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        deleteTree(SDCARD);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());

        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiInfo).setNetworkId(1);
        shadowOf(wifiInfo).setSSID("TestNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);

        MediaProvider.files.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
    }

    /** Makes a file under external storage with size bytes that depend on its name. */
    protected static File makeFile(String relativePath, int size) throws IOException {
        File file = new File(SDCARD, relativePath);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + relativePath.hashCode());
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /** Lists the file in the media store under "images", "video" or "audio". */
    protected static File addMedia(String kind, String relativePath, int size) throws IOException {
        File file = makeFile(relativePath, size);
        List<String> paths = MediaProvider.files.get(kind);
        if (paths == null) {
            paths = new ArrayList<String>();
            MediaProvider.files.put(kind, paths);
        }
        paths.add(file.getAbsolutePath());
        return file;
    }

    /** The longest that one run of the main looper's tasks took in waitUntil, in ms. */
    protected static long longestIdle;

    /** Runs the main looper until the condition holds; background threads go on meanwhile. */
    protected static void waitUntil(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            longestIdle = Math.max(longestIdle, System.currentTimeMillis() - start);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    private static final ExecutorService PEER = Executors.newCachedThreadPool();

    /** The other phone runs here, off the main thread, while the test runs the main looper. */
    protected static <T> Future<T> peer(Callable<T> work) {
        return PEER.submit(work);
    }

    /** Runs the main looper until the peer is done, and gives its result. */
    protected static <T> T await(String what, Future<T> peer) throws Exception {
        waitUntil(what, 60000, peer::isDone);
        return peer.get();
    }

    /** Connects to this phone's port 8080, trying again while nothing listens there. */
    protected static Socket connect() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return new Socket("127.0.0.1", 8080);
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** As the receiver: takes the file list a sender hands out on port 8080. */
    protected static List<String> receiveList() throws Exception {
        Socket socket = connect();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        socket.close();
        String json = (String) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        return Arrays.asList(new Gson().fromJson(json, String[].class));
    }

    /** As the receiver: takes the files a sender sends on port 8080, in order. */
    protected static List<byte[]> receiveFiles() throws Exception {
        Socket socket = connect();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        List<byte[]> files = new ArrayList<byte[]>();
        for (int count = in.readInt(); count > 0; count--) {
            byte[] file = new byte[(int) in.readLong()];
            in.readFully(file);
            files.add(file);
        }
        socket.close();
        return files;
    }

    /** As the sender: hands the entries "<type> <path>" to the receiver that connects. */
    protected static Void serveList(ServerSocket server, List<String> entries) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ObjectOutputStream object = new ObjectOutputStream(data);
        object.writeObject(new Gson().toJson(entries));
        object.close();
        Socket socket = server.accept();
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(data.size());
        data.writeTo(out);
        socket.close();
        return null;
    }

    /** As the sender: sends the files, in order, to the receiver that connects. */
    protected static Void serveFiles(ServerSocket server, File... files) throws Exception {
        Socket socket = server.accept();
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(files.length);
        for (File file : files) {
            out.writeLong(file.length());
            out.write(Files.readAllBytes(file.toPath()));
        }
        socket.close();
        return null;
    }

    protected static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** A provider that only answers queries, unless a test's provider takes inserts too. */
    public abstract static class QueryProvider extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The media store: content://media/external/{images,video,audio}/media lists the added files. */
    public static class MediaProvider extends QueryProvider {

        static final Map<String, List<String>> files = new HashMap<String, List<String>>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> paths = files.get(uri.getPathSegments().get(1));
            if (paths != null) {
                for (String path : paths) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = projection[i].equals("_data") ? path : new File(path).getParentFile().getName();
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
    }
}
