/*
 * Sends a JSON list of the entries selected in CustomAdapter from this device to a peer over TCP
 * port 8080. On creation, a background task counts the selected entries by their leading type word
 * and shows the counts. It then writes the selected names as JSON under the name musicdata and
 * afterwards starts a listening thread and a client task aimed at the address passed in the
 * launching intent. Each accepted connection gets its own thread. That thread sends a 4-byte
 * length followed by the bytes of Server_cache/musicdata, then closes the listener and opens the
 * next screen. The listener, latest socket and counters are fields shared by these threads, and
 * listening begins only after the background task has finished writing.
 */
package com.melriren.transfer.app;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class ServerActivity extends AppCompatActivity {

    /**
     * Peer address read from the "deviceaddress" intent extra. It is static, so it holds the value
     * set by the most recent onCreate.
     */
    private static String deviceAddress = "";
    DialogHelperActivity dialogHelperActivity;
    TransferUtlilites transferUtlilites;
    ArrayList<String> arrayList;
    ArrayList<String> dataArrayPath;
    ArrayList<String> arrayListVideo;
    List<String> fileList;
    ServerSocket serverSocket;
    ServerSocketThread serverSocketThread;
    String message = "";
    private TextView info, infoip, msg, musicInfo, totalSizeInfo, videoInfo, imageInfo, documentInfo, whatsAppImageInfo;
    /**
     * Per-type counts of selected entries. They are incremented on the background thread and read
     * by the UI runnable that thread posts afterwards.
     */
    private int musicCount, videoCount, imageCount, whatsAppImageCount, docCount;
    private TransferUtlilites utlilites;
    AlertDialog.Builder builder;
    private ArrayList<String> stringArrayList = new ArrayList<String>();
    ProgressBar progressBarSpinner, progressBarHorizontal;
    private TextView progressbarText;
    ArrayList<String> audioList;

    /**
     * The same port serves this device's listener and the outgoing connection to the peer, so both
     * devices must use it.
     */
    static final int SocketServerPORT = 8080;
    /**
     * Most recently accepted connection. ServerSocketThread overwrites it on each accept, and its
     * finally block closes only whichever one is stored last.
     */
    Socket socket = null;

    private String hostName = "Hotspot";


    HashMap<String, String> linkedHashSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_activity_main);
        info = findViewById(R.id.info);
        infoip = findViewById(R.id.infoip);
        fileList = new ArrayList<String>();

        totalSizeInfo = findViewById(R.id.total_file_size);
        // Total size is a static value held by TestMainActivity; the label keeps its layout text
        // when that value is null.
        if (TestMainActivity.totalSize != null) {
            totalSizeInfo.setText("Total File Size : " + TestMainActivity.totalSize);
        }
        msg = findViewById(R.id.msg);
        musicInfo = findViewById(R.id.music_text_id);
        videoInfo = findViewById(R.id.video_text_id);
        imageInfo = findViewById(R.id.image_text_id);
        whatsAppImageInfo = findViewById(R.id.whatsappimage_text_id);
        documentInfo = findViewById(R.id.document_text_id);

        transferUtlilites = new TransferUtlilites(ServerActivity.this);
        progressBarSpinner = findViewById(R.id.progressBar);
        progressBarHorizontal = findViewById(R.id.progressBarHorizontal1);
        progressbarText = findViewById(R.id.myTextProgress);
        progressBarSpinner.setVisibility(View.GONE);
        progressBarHorizontal.setVisibility(View.INVISIBLE);
        utlilites = new TransferUtlilites(ServerActivity.this);
        utlilites.checkWifiOnAndConnected();
        dialogHelperActivity = new DialogHelperActivity(ServerActivity.this);
        // The dialog stays up until the listener has bound its port; ServerSocketThread hides it
        // from the UI thread.
        dialogHelperActivity.ShowProgressDialog("Please wait device connecting...");


        setTitle("Copy files from this device");

        Intent intent = getIntent();
        // Read before the task starts, because AsynchtaskHelp.onPostExecute passes this value to
        // MyClientTaskNew.
        deviceAddress = intent.getStringExtra("deviceaddress");

        // The task's two 5 s pauses, plus its file writing, delay when listening and the peer
        // connection begin.
        new AsynchtaskHelp().execute("");


    }



    /**
     * Takes the last three characters and reverses them, or reverses the whole string when it has
     * three or fewer; e.g. "abcdef" gives "fed" and "ab" gives "ba". A null argument throws.
     */
    public String getLastThree(String myString) {
        if (myString.length() > 3) {
            String str = myString.substring(myString.length() - 3);
            StringBuffer reverse = new StringBuffer(str).reverse();
            return reverse.toString();
        } else {
            return new StringBuffer(myString).reverse().toString();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the listener makes a blocked accept() throw, which ends the loop in
        // ServerSocketThread.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the first site-local (private-range) address of each interface, each followed by a
     * newline, so a device with several such interfaces yields several lines. On a
     * SocketException, the error text is appended instead.
     */
    private String getIpAddress() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {

                NetworkInterface networkInterface = enumNetworkInterfaces
                        .nextElement();

                Enumeration<InetAddress> enumInetAddress = networkInterface
                        .getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();

                    if (inetAddress.isSiteLocalAddress()) {
                        ip += inetAddress.getHostAddress() + "\n";
                        // Leaves only the inner loop, so the scan moves on to the next interface
                        // after one match.
                        break;

                    }
                }

            }

        } catch (SocketException e) {
            e.printStackTrace();
            ip += "Something Wrong! " + e.toString() + "\n";
        }
        return ip;
    }

    public class ServerSocketThread extends Thread {

        @Override
        public void run() {


            try {
                // If the port is already bound, this throws, control goes straight to the finally
                // block, and the progress dialog stays shown.
                serverSocket = new ServerSocket(SocketServerPORT);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        info.setText("Port Connected...\n Use this Address code to Connect another device :\n Local Address code: ");
                        info.setTextColor(Color.BLUE);
                        String ipAddress = getIpAddress();
                        String newString = "";
                        if (ipAddress != null) {
                            String values[] = ipAddress.split("\\.");
                            if (values != null) {
                                for (int i = 0; i < values.length; i++) {
                                    if (i == 0 || i == 3) {
                                        newString += values[i];
                                    }
                                }
                            }
                        }
                        infoip.setText(newString);
                        infoip.setTextColor(Color.GRAY);
                        progressBarSpinner.setVisibility(View.GONE);
                        progressbarText.setText("Device Ready! Wi-Fi Connected to "+utlilites.getConnectedSSID());
                        progressbarText.setTextColor(Color.GREEN);

                        if (dialogHelperActivity != null && dialogHelperActivity.isDialogshowing()) {
                            dialogHelperActivity.HideProgressDialog();
                        }

                    }
                });

                // Loops until accept() throws, which happens once sendFile or onDestroy closes
                // serverSocket.
                while (true) {
                    socket = serverSocket.accept();
                    // The next accept replaces the field, so each send keeps its own connection.
                    final Socket clientSocket = socket;

                    // The send thread is started from the UI thread, so this thread returns to
                    // accept() without waiting for it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                FileTxThread fileTxThread = new FileTxThread(clientSocket);
                                fileTxThread.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });





                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends the cached musicdata file over one accepted connection, one thread per connection.
     */
    public class FileTxThread extends Thread {

        Socket socket;

        FileTxThread(Socket socket) {
            this.socket = socket;

        }

        @Override
        public void run() {

            // The doubled separators still name Server_cache/musicdata, because java.io.File
            // collapses repeated slashes.
            String path = Environment.getExternalStorageDirectory() + File.separator + "/MelriRenApp/Server_cache" +File.separator + "/musicdata";
            File largeFile = new File(path);
                try {
                    sendFile(this.socket, largeFile);
                } catch (IOException e) {
                    e.printStackTrace();

                }


            }

    }

    /**
     * Wire format is a 4-byte big-endian length from DataOutputStream followed by the raw file
     * bytes, so a receiver reads the length and then exactly that many bytes. The int cast wraps
     * for files larger than 2^31-1 bytes. A missing file sends a length of 0 and then throws
     * FileNotFoundException out of this method.
     */
    public void sendFile(Socket socket, File file) throws IOException {

        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

        dos.writeInt((int) file.length());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(getApplication(), "Server Transfering.... : ", Toast.LENGTH_SHORT).show();

            }

        });

        FileInputStream fileInputStream = new FileInputStream(file);
        // Same underlying stream as dos. DataOutputStream does not buffer, so the length header is
        // written before these bytes.
        OutputStream os = socket.getOutputStream();


        byte[] buffer = new byte[8192];
        int c;
        try {
            // Each read returns up to 8192 bytes, and only the c bytes actually read are written.
            while ((c = fileInputStream.read(buffer)) != -1) {
                os.write(buffer, 0, c);


            }
        } finally {
            fileInputStream.close();
        }


        // Waits 5 s on this thread, then ends listening and this connection.
        try {
            // Closing serverSocket stops accepting for everyone, not just this peer, and ends
            // ServerSocketThread's loop.
            Thread.sleep(5000);
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Reached even when a close or the sleep fails, because both exceptions are caught above,
        // so the next screen always opens after a complete send.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(ServerActivity.this, ServerSecondActivity.class);
                startActivity(intent);

            }

        });

    }

    private class AsynchtaskHelp extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {

            // Replaced on each run with the full names of the selected entries, in adapter order.
            arrayList = new ArrayList<String>();
            for (int i = 0; i < CustomAdapter.modelArrayList.size(); i++) {

                if (CustomAdapter.modelArrayList.get(i).getSelected()) {

                    // Names are expected as "<type> <rest>". A name without a space makes
                    // separated[1] throw ArrayIndexOutOfBoundsException, which ends the task
                    // before listening starts.
                    String[] separated = CustomAdapter.modelArrayList.get(i).getName().split(" ");
                    String type = separated[0].trim();
                    separated[1].trim();
                    stringArrayList.add(type.trim());
                    arrayList.add(CustomAdapter.modelArrayList.get(i).getName());

                    // The comparison ignores case, e.g. "Music song.mp3" adds to musicCount.
                    // Entries with any other type word are still listed in arrayList but are not
                    // counted.
                    if (type.equalsIgnoreCase("music")) {
                        musicCount++;
                    }
                    if (type.equalsIgnoreCase("video")) {
                        videoCount++;
                    }
                    if (type.equalsIgnoreCase("image")) {
                        imageCount++;
                    }
                    if (type.equalsIgnoreCase("whatsapp")) {
                        whatsAppImageCount++;
                    }
                    if (type.equalsIgnoreCase("doc")) {
                        docCount++;
                    }
                }
            }

            ContactIntentService.addContactsEntry(ServerActivity.this, arrayList);

            // Views can only be set on the UI thread; the counts are read when the runnable runs,
            // after all increments above.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    musicInfo.setText("Music count : " + musicCount);
                    videoInfo.setText("Video count : " + videoCount);
                    imageInfo.setText("Image count :" + imageCount);
                    whatsAppImageInfo.setText("Whats App Photos :" + whatsAppImageCount);
                    documentInfo.setText("Docuemnt count :" + docCount);
                }

            });

            String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
            File mainFolder = new File(sdCard);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            arrayListVideo = new ArrayList<String>();
            //converting the String Array elements into JSON String
            String musicJson = new Gson().toJson(arrayList);


            try {
                // The JSON is an array of the selected names, e.g. ["Music a.mp3","Video b.mp4"].
                // A write failure is only logged, and the task continues.
                RetriveandSaveJSONdatafromfile.objectToFile(musicJson, "musicdata");
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // fileList is created empty in onCreate, and nothing in this class adds to it.
            String videoJson = new Gson().toJson(fileList);
            try {
                RetriveandSaveJSONdatafromfile.objectToFile(videoJson, "videodata");
            } catch (IOException e) {
                e.printStackTrace();
            }

            dataArrayPath = new ArrayList<String>();
            // Records the absolute path of every entry in the cache folder. A missing folder gives
            // a null array and leaves dataArrayPath empty.
            String path = Environment.getExternalStorageDirectory().toString() + "/MelriRenApp/Server_cache/";
            File directory = new File(path);
            File[] files = directory.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                dataArrayPath.add(files[i].getAbsolutePath());
            }
            return null;


        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            // Runs on the UI thread after doInBackground. The listener starts first, then the
            // client task connects to the peer on the same port.
            serverSocketThread = new ServerSocketThread();
            serverSocketThread.start();
            new MyClientTaskNew(deviceAddress, SocketServerPORT).execute();


        }
    }


    /**
     * Connects to the peer, reads everything it sends until the peer closes the connection, and
     * shows that text as a toast.
     */
    private class MyClientTaskNew extends AsyncTask<Void, Void, Void> {

        String dstAddress;
        int dstPort;
        String response = "";

        MyClientTaskNew(String addr, int port) {
            dstAddress = addr;
            dstPort = port;


        }

        @Override
        protected Void doInBackground(Void... arg0) {

            Socket socket = null;

            try {
                // Connecting to a host that is not listening throws, and the retry message is
                // shown instead.
                socket = new Socket(dstAddress, dstPort);

                ByteArrayOutputStream byteArrayOutputStream =
                        new ByteArrayOutputStream(1024);
                byte[] buffer = new byte[1024];

                int bytesRead;
                InputStream inputStream = socket.getInputStream();

                /**
                 * notice:
                 * inputStream.read() will blocks without input stream
                 */
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);


                    // Posts an empty runnable once per chunk read; nothing on screen changes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }
                // The receiver's reply, shown once the connection ends.
                response = byteArrayOutputStream.toString();

            } catch (UnknownHostException e) {
                e.printStackTrace();
                // Both failure kinds end with the same retry text, which onPostExecute shows.
                response = "Unable to Connect, Try Again";
            } catch (IOException e) {
                e.printStackTrace();
                response = "Unable to Connect, Try Again";
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            Toast.makeText(ServerActivity.this, response, Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }

    }


    private class SendfeedbackJob extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return "some message";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }


    /**
     * Queries all columns of audio entries flagged as music on external storage and returns their
     * file paths in cursor order. A null cursor returns an empty list, and each call replaces the
     * audioList field.
     */
    private ArrayList<String> loadmedia1() {
        final String[] PROJECTION = new String[]{"*"};

        final String SELECTION = MediaStore.Audio.Media.IS_MUSIC + " != 0";

        ContentResolver cr = getContentResolver();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        Cursor cur = cr.query(uri, PROJECTION, SELECTION, null, null);

        audioList = new ArrayList<String>();

        if (cur != null) {

            // keep going until we have no more data
            if (cur.moveToFirst()) {
                do {
                    // get the details for this audio data
                    String name = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    // Only this path is stored; the other columns are read for every row but not
                    // used.
                    String path = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    Long albumId = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    Long artistId = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent
                    // from the projection, which ends the scan.
                    int artistKey = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_KEY));


                    audioList.add(path);

                } while (cur.moveToNext());

            }
            cur.close();
        }

        return audioList;
    }


}
