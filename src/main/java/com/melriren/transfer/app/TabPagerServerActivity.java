/*
 * Runs the sending side of a Wi-Fi file transfer. onCreate reads the preference flags and starts
 * AsynchtaskHelp, whose onPostExecute starts ServerSocketThread on port 8080 and, at the same
 * time, MyClientTaskNew, which connects to the address passed in the "deviceaddress" extra. Each
 * connection the server accepts brings up a confirmation dialog, and choosing Yes starts a
 * FileTxThread that sends a cache file through sendFile. sendFile then closes the shared
 * serverSocket field, which ends the accept loop, and opens ServerSecondActivity. The serverSocket
 * and socket fields are written by the background threads and closed from sendFile and onDestroy.
 */
package com.melriren.transfer.app;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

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

public class TabPagerServerActivity extends AppCompatActivity {
    /**
     * Used both as the listening port and as the destination port of MyClientTaskNew, so the two
     * devices must agree on 8080.
     */
    static final int SocketServerPORT = 8080;
    String message = "";
    ServerSocket serverSocket;
    ServerSocketThread serverSocketThread;

    private DialogHelperActivity dialogHelperActivity;
    TransferUtlilites transferUtlilites;
    private TextView info, infoip, msg, documentInfo;
    private TextView whatsAppImageInfo, whatsAppVideoInfo, imageInfo, videoInfo, musicInfo, totalSizeInfo;
    AlertDialog.Builder builder;
    Socket socket = null;
    private Button serverrestarttransferbutton;
    private int docCount, whatsAppImageCount, imageCount, videoCount, musicCount, whatsAppVideoCount;
    private TransferUtlilites utlilites;
    private AdView settingsmAdView;
    private InterstitialAd settings_mInterstitialAd;
    ArrayList<String> audioList;
    /**
     * Because these two flags are static, every instance of the activity shares them, and each
     * onCreate overwrites them.
     */
    private static boolean valuemusic, valuevideo;
    private boolean valuephoto, valuewhatsapp, valuedoc, valuewhatsappvideo;
    private String hostName = "Hotspot";
    private TextView progressbarText;
    private ProgressBar progressBarHorizontal, progressBarSpinner;
    List<String> fileList = new ArrayList<String>();
    ArrayList<String> dataArrayPath;
    /**
     * Set from the launching intent in onCreate and read later in AsynchtaskHelp.onPostExecute.
     * getStringExtra gives null if the extra is absent.
     */
    private static String deviceAddress = "";
    HashMap<String, String> linkedHashSet;
    ArrayList<String> arrayList;
    ArrayList<String> arrayListVideo;
    private ArrayList<String> stringArrayList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_activity_main);
        info = (TextView) findViewById(R.id.info);
        infoip = (TextView) findViewById(R.id.infoip);
        totalSizeInfo = (TextView) findViewById(R.id.total_file_size);
        // The total-size line is filled in only when the static value from TestMainActivity is
        // non-null; otherwise the layout text stays as it is.
        if (TestMainActivity.totalSize != null)
            totalSizeInfo.setText("Total File Size : " + TestMainActivity.totalSize);
        msg = (TextView) findViewById(R.id.msg);
        musicInfo = (TextView) findViewById(R.id.music_text_id);
        videoInfo = (TextView) findViewById(R.id.video_text_id);
        imageInfo = (TextView) findViewById(R.id.image_text_id);
        whatsAppImageInfo = (TextView) findViewById(R.id.whatsappimage_text_id);
        documentInfo = (TextView) findViewById(R.id.document_text_id);
        whatsAppVideoInfo = (TextView) findViewById(R.id.whatsappvideo_text_id);

        transferUtlilites = new TransferUtlilites(this);
        progressBarSpinner = (ProgressBar) findViewById(R.id.progressBar);
        progressBarHorizontal = (ProgressBar) findViewById(R.id.progressBarHorizontal1);
        progressbarText = (TextView) findViewById(R.id.myTextProgress);
        progressBarSpinner.setVisibility(View.GONE);
        // INVISIBLE keeps the horizontal bar's space in the layout, unlike GONE on the spinner
        // above.
        progressBarHorizontal.setVisibility(View.INVISIBLE);

        utlilites = new TransferUtlilites(this);
        utlilites.checkWifiOnAndConnected();
        dialogHelperActivity = new DialogHelperActivity(this);
        // ServerSocketThread hides this dialog on the UI thread once the port is bound. If binding
        // fails, the dialog is never hidden here.
        dialogHelperActivity.ShowProgressDialog("Please wait device connecting...");
        setTitle("Copy files from this device");

        deviceAddress = getIntent().getStringExtra("deviceaddress");


        //Ad
        settings_mInterstitialAd = new InterstitialAd(this);
        settings_mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        settingsmAdView = (AdView) findViewById(R.id.server_activity_adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setGender(AdRequest.GENDER_FEMALE).tagForChildDirectedTreatment(true)
                .build();
        settingsmAdView.loadAd(adRequest);
        //===================================================

        valuemusic = utlilites.getFromSP("music");
        valuevideo = utlilites.getFromSP("video");
        valuephoto = utlilites.getFromSP("photo");
        valuewhatsapp = utlilites.getFromSP("whatsapp");
        valuedoc = utlilites.getFromSP("doc");
        valuewhatsappvideo = utlilites.getFromSP("whatsappvideo");

        // The server thread and the client task start from this task's onPostExecute, which runs
        // on the UI thread after doInBackground has posted the count labels.
        new AsynchtaskHelp().execute("");
    }

    public String getLastThree(String strVal) {
        if (strVal.length() > 3) {
            String lastThree = strVal.substring(strVal.length() - 3);
            StringBuffer sb = new StringBuffer(lastThree);
            return sb.reverse().toString();
        } else {
            StringBuffer sb = new StringBuffer(strVal);
            return sb.reverse().toString();
        }
    }

    /**
     * Wire format: a 4-byte big-endian length from DataOutputStream, then the raw file bytes, all
     * on the same socket stream.
     */
    public void sendFile(Socket socket, File myFile) throws IOException {
        //Sending file size to the peer
        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
        // The cast keeps the low 32 bits of the length. For example, a 20,000-byte file is sent as
        // the bytes 00 00 4E 20 before any data.
        dos.writeInt((int) myFile.length());
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplication(), "Server Transfering.... : ", Toast.LENGTH_SHORT).show();
            }
        });

        //Sending file data to the peer
        InputStream is = new FileInputStream(myFile);
        // Same stream as dos. DataOutputStream.writeInt writes straight through to it, so the
        // length prefix is guaranteed to precede the data.
        OutputStream os = socket.getOutputStream();
        byte[] byteBuffer = new byte[8192];
        int length;
        try {
            while ((length = is.read(byteBuffer)) != -1) {
                // Only the bytes actually read are written, so the last chunk is not padded. For
                // example, 20,000 bytes go out as 8192 + 8192 + 3616.
                os.write(byteBuffer, 0, length);
            }
        } finally {
            // Closes the file even when a socket write throws; the IOException still propagates to
            // FileTxThread.
            is.close();
        }

        // 5 s after the bytes are written, this thread closes the listening socket, so the accept
        // loop ends, and this connection; then the next screen is opened.
        try {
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
            // An interrupt skips both close calls, but the next screen below is still opened.
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(TabPagerServerActivity.this, ServerSecondActivity.class);
                startActivity(intent);
            }
        });
    }

    //Custom Thread (class)
    public class FileTxThread extends Thread {
        Socket socket;

        /**
         * Each accepted connection gets its own thread, so the blocking copy and the 5 s sleep in
         * sendFile run off both the UI thread and the accept loop.
         */
        FileTxThread(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            File transferFile;
            // Always sends the single cache file "musicdata" under MelriRenApp/Server_cache,
            // whichever connection accepted it. A failed send is only logged.
            String filePath = Environment.getExternalStorageDirectory() + File.separator + "/MelriRenApp/Server_cache" + File.separator + "/musicdata";
            transferFile = new File(filePath);
            try {
                sendFile(socket, transferFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //Custom Thread (class)
    public class ServerSocketThread extends Thread {
        @Override
        public void run() {


            try {
                // Throws IOException if the port is already bound, e.g. by a previous instance
                // still listening. That ends this thread through the catch below.
                serverSocket = new ServerSocket(SocketServerPORT);
                // The ready state is shown only after the bind has succeeded, so the labels never
                // claim readiness before the port is open.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        info.setText("Device Connected...\n The access code connecting to another device :");
                        info.setTextColor(Color.BLUE);
                        progressBarSpinner.setVisibility(View.GONE);
                        progressbarText.setText("Device Ready! Wi-Fi Connected to " + utlilites.getConnectedSSID());
                        progressbarText.setTextColor(Color.GREEN);
                        if (dialogHelperActivity != null && dialogHelperActivity.isDialogshowing())
                            dialogHelperActivity.HideProgressDialog();

                    }
                });


                // The loop has no exit condition. It ends only when accept throws, which happens
                // when sendFile or onDestroy closes serverSocket.
                while (true) {
                    // Each new connection overwrites the shared socket field, so the finally block
                    // below closes only the most recently accepted one.
                    socket = serverSocket.accept();
                    // This final local keeps the Yes handler bound to this iteration's connection
                    // even after a later accept replaces the field.
                    final Socket clientSocket = socket;
                    builder = new AlertDialog.Builder(TabPagerServerActivity.this);
                    builder.setTitle("Send File Request");
                    //Setting message manually and performing action on button click
                    builder.setMessage("Are you sure accepting to transfer data?");
                    builder.setPositiveButton("Yes, Start Transfer", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                FileTxThread fileTxThread = new FileTxThread(clientSocket);
                                fileTxThread.start();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only dismisses the dialog; it does not touch clientSocket.
                            dialog.cancel();
                        }
                    });
                    // The builder field is reassigned on every accept, so the posted Runnable
                    // captures this local instead.
                    final AlertDialog.Builder requestBuilder = builder;
                    // The transfer starts once the request dialog is accepted
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // The dialog is created and shown on the UI thread because this
                                // loop runs on ServerSocketThread.
                                requestBuilder.create().show();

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the listener makes a blocked accept throw, which ends ServerSocketThread's loop.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String getIpAddress() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
                Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();

                    // True for the IPv4 private ranges 10/8, 172.16/12 and 192.168/16, and for
                    // IPv6 fec0::/10. The break moves on to the next interface.
                    if (inetAddress.isSiteLocalAddress()) {
                        ip += inetAddress.getHostAddress() + "\n";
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

    private class AsynchtaskHelp extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // doInBackground does no background work itself. It posts the label updates, which
            // read static counts from TabFragmentActivity, to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    musicInfo.setText("Music count : " + TabFragmentActivity.musicCount);
                    videoInfo.setText("Video count : " + TabFragmentActivity.videoCount);
                    imageInfo.setText("Image count :" + TabFragmentActivity.imageCount);
                    whatsAppImageInfo.setText("WhatsApp Photos :" + TabFragmentActivity.whatsAppImageCount);
                    documentInfo.setText("Docuemnt count :" + TabFragmentActivity.docCount);
                    whatsAppVideoInfo.setText("WhatsApp Video :" + TabFragmentActivity.whatsAppVideoCount);
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The server and client start concurrently. The client does not wait for the local
            // port to be bound, since it connects to the other device.
            serverSocketThread = new ServerSocketThread();
            serverSocketThread.start();
            new MyClientTaskNew(deviceAddress, SocketServerPORT).execute();
        }
    }

    /**
     * Returns the file paths (DATA column) of MediaStore audio rows whose IS_MUSIC is non-zero,
     * and also replaces the audioList field. A null cursor yields an empty list.
     */
    private ArrayList<String> loadmedia1() {
        String[] projection = {"*"};
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, where, null, null);
        audioList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));//title
                    String songLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));//data
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));//album
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));//artist
                    // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                    // absent, whereas getColumnIndex above returns -1.
                    Long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));//album_id
                    Long artistId = cursor.getLong(cursor.getColumnIndexOrThrow( MediaStore.Audio.Media.ARTIST_ID));//artist_id
                    int playLength = cursor.getInt(cursor.getColumnIndexOrThrow( MediaStore.Audio.Media.ARTIST_KEY));//artist_key

                    audioList.add(songLocation);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return audioList;
    }

    private String convertToAccessCode(String myAddress) {
        String value = "";
        if (myAddress != null) {
            String[] device = myAddress.split("\\.");
            if (device != null) {
                for (int i = 0; i < device.length; i++) {
                    if (i == 0 || i == 3) {
                        value += device[i];
                    }
                }
            }
        }

        return "2" + value;
    }

    //New thread connection
    private class MyClientTaskNew extends AsyncTask<Void, Void, Void> {
        String dstAddress;
        int dstPort;
        String response = "";

        /**
         * Connects to the peer at dstAddress:dstPort and reads until the peer closes the
         * connection; failures are reported in progressbarText.
         */
        MyClientTaskNew(String addr, int port) {
            dstAddress = addr;
            dstPort = port;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Socket socket = null;
            try {
                // Blocks on this background thread. An unresolvable name raises
                // UnknownHostException, and a refused or failed connection raises another
                // IOException.
                socket = new Socket(dstAddress, dstPort);
                ByteArrayOutputStream byteArrayOutputStream =
                        new ByteArrayOutputStream(1024);
                byte[] buffer = new byte[1024];
                int bytesRead;
                InputStream inputStream = socket.getInputStream();
                // Everything received is buffered in memory until end of stream. The Runnable
                // posted for each chunk has an empty body.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                        }
                    });
                }
            } catch (UnknownHostException e) {
                // UnknownHostException is a subclass of IOException, so this catch has to come
                // before the general one. Both catches show the same message.
                e.printStackTrace();
                // The message embeds the access code derived from dstAddress so the user can
                // compare it with the code shown on the receiving device.
                response = "Something went wrong, Unable to Connect, Try Again, \nPlease check your Receiver device running or not or \nReceiver Device Access code is correct or not  : " +
                        " " + convertToAccessCode(dstAddress) +
                        "\n Send And Receive support both device to Same Wi-Fi";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null checks guard against the views not being present when this
                        // Runnable runs.
                        if (progressbarText != null) {
                            progressbarText.setText(response);
                            progressbarText.setTextColor(Color.RED);

                        }
                        if (info != null) {
                            info.setText("");
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                response = "Something went wrong, Unable to Connect, Try Again, \nPlease check your Receiver device running or not or \nReceiver Device Access code is correct or not  : " +
                        " " + convertToAccessCode(dstAddress) +
                        "\n Send And Receive support both device to Same Wi-Fi";

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressbarText != null) {
                            progressbarText.setText(response);
                            progressbarText.setTextColor(Color.RED);

                        }
                        if (info != null) {
                            info.setText("");
                        }
                    }
                });


            } finally {
                // The client socket is closed on success and on failure alike, so a connection
                // made before an error is not left open here.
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
            // Only calls super; all the result reporting happens in doInBackground through
            // runOnUiThread.
            super.onPostExecute(result);
        }
    }

    private class SendfeedbackJob extends AsyncTask<String, Void, String> {

        /**
         * Returns a constant string in the background, and onPostExecute takes no action with the
         * result, so running this task changes no state or UI.
         */
        @Override
        protected String doInBackground(String... str) {
            return "some message";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

}
