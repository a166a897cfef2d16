/*
 * Receiving side of a Wi-Fi transfer: the screen sets up its views, an ad banner and a spinning
 * indicator, makes sure the MelriRenApp/Media folder exists, and reads the sender's address from
 * the "ipaddress" intent extra. When Wi-Fi is connected, it shows a waiting dialog and starts
 * ClientRxThread. That thread connects to the address on port 8080, reads a leading count, and
 * streams the rest of the connection into a single musicdata file. On success, the thread hides
 * the dialog and opens ClientSecondActivity with the same address; on a connection error it tries
 * once more after two seconds. onDestroy stops further retries and closes the shared socket.
 */
package com.melriren.transfer.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ClientActivity extends AppCompatActivity {

    private TextView imageInfo,whatsAppImageInfo,videoInfo,musicInfo,documentInfo,whatsAppVideoInfo;
    private DialogHelperActivity dialogHelperActivity;
    private TransferUtlilites transferUtlilites;
    private InterstitialAd    settings_mInterstitialAd;
    private AdView settingsmAdView;
    private ImageView animateImage;
    private RotateAnimation anim;

    /**
     * Created in onCreate before the receiver starts, so the thread's output file has a parent
     * directory; java.io.File collapses the doubled separators.
     */
    String path = Environment.getExternalStorageDirectory() + File.separator + "/MelriRenApp/Media/" + File.separator;

    EditText editTextAddress;



    /**
     * Fixed port the sender must be listening on.
     */
    static final int SocketServerPORT = 8080;

    private String ipAddress = "";
    String line2 = "";
    /**
     * Allows one reconnect after the first failed attempt, and none once the screen is destroyed.
     */
    private volatile boolean retry = true;
    /**
     * Shared between the receiver thread, which assigns and closes it, and onDestroy, which closes
     * it to end a blocking read.
     */
    Socket socket = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_activity_main);
        setTitle("Copy files To this device");
        editTextAddress = (EditText) findViewById(R.id.address);
        editTextAddress.setVisibility(View.GONE);

        musicInfo = (TextView) findViewById(R.id.music_text_id);
        videoInfo = (TextView) findViewById(R.id.video_text_id);
        imageInfo = (TextView) findViewById(R.id.image_text_id);
        whatsAppImageInfo = (TextView) findViewById(R.id.whatsappimage_text_id);
        documentInfo = (TextView) findViewById(R.id.document_text_id);
        whatsAppVideoInfo = (TextView) findViewById(R.id.whatsappvideo_text_id);
        musicInfo.setVisibility(View.INVISIBLE);
        videoInfo.setVisibility(View.INVISIBLE);
        imageInfo.setVisibility(View.INVISIBLE);
        whatsAppImageInfo.setVisibility(View.INVISIBLE);
        documentInfo.setVisibility(View.INVISIBLE);
        whatsAppVideoInfo.setVisibility(View.INVISIBLE);
        transferUtlilites = new TransferUtlilites(ClientActivity.this);
        dialogHelperActivity = new DialogHelperActivity(ClientActivity.this);
        animateImage = (ImageView) findViewById(R.id.animateimage_clientside);
        animateImage.setVisibility(View.GONE);
        settings_mInterstitialAd = new InterstitialAd(this);
        settings_mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        settingsmAdView = (AdView) findViewById(R.id.client_activity_adView);
        com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE)
                .tagForChildDirectedTreatment(true)
                .build();

        settingsmAdView.loadAd(adRequest);



        // Rotates from 0 to 350 degrees around the point (40, 40) in pixels, one sweep per second,
        // repeating indefinitely.
        anim = new RotateAnimation(0.0f, 350.0f, 40, 40);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);

        animateImage.startAnimation(anim);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        new CreateFolderHelper().makeFolder();
        ipAddress = getIntent().getStringExtra("ipaddress");

        // Without Wi-Fi no receiver thread starts, so the screen shows only the toast.
        if (transferUtlilites.checkWifiOnAndConnected()) {
            dialogHelperActivity.ShowProgressDialog("waiting for Source Wi-Fi device connection...\n First Prepare and Connect your source device");
            new ClientRxThread(
                    ipAddress,
                    SocketServerPORT).start();
        }else {
            Toast.makeText(this, "Wi-Fi not connected, \nConnect Same as Source Wi-fi",Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before the socket is closed, so an IOException that the close raises in the
        // receiver thread does not start another attempt.
        retry = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each instance makes one connection attempt, and a failed attempt may start one replacement
     * while retry is still true.
     */
    private class ClientRxThread extends Thread {
        String dstAddress;
        int dstPort;

        ClientRxThread(String address, int port) {
            dstAddress = address;
            dstPort = port;
        }

        @Override
        public void run() {
            try {
                socket = new Socket(dstAddress, dstPort);

                String folderName = "/musicdata";
                String pathFolder = Environment.
                        getExternalStorageDirectory() + File.separator + "/MelriRenApp/Media" + File.separator
                        + folderName;
                File listFile = new File(pathFolder);
                DataInputStream dis = new DataInputStream(socket.getInputStream());
                // DataInputStream is unbuffered, so readInt consumes exactly the four big-endian
                // count bytes and the raw stream read below continues right after them. Everything
                // after the count goes into one file.
                int filesCount = dis.readInt();


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ClientActivity.this.getApplication(), "Client Transfering.... : ",
                                Toast.LENGTH_SHORT).show();
                    }
                });

                InputStream inputStream = socket.getInputStream();

                // Opening without append truncates any earlier musicdata file, so each transfer
                // replaces the last one.
                OutputStream output = new FileOutputStream(listFile);
                byte[] buffer = new byte[8 * 1024];
                int read;
                try {
                    // Copies in 8 KiB chunks until read returns -1, which happens only once the
                    // sender closes its side; the thread stays here until then.
                    while ((read = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                } finally {
                    output.close();
                }

                try {
                    // Waits one second, then closes the socket before handing over to the next
                    // screen.
                    Thread.sleep(1000);
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialogHelperActivity!=null && dialogHelperActivity.isDialogshowing())
                            dialogHelperActivity.HideProgressDialog();
                        // Passes the sender address on as the "address" extra.
                        Intent i = new Intent(ClientActivity.this, ClientSecondActivity.class);
                        i.putExtra("address", dstAddress);
                        startActivity(i);
                    }
                });

            } catch (IOException e) {
                // First failure: wait two seconds, clear retry so the next attempt cannot retry
                // again, and start a fresh thread with the same address and port.
                if (retry) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ee) {
                        ee.printStackTrace();
                    }
                    retry = false;
                    new ClientRxThread(
                            ipAddress,
                            SocketServerPORT).start();
                }
                e.printStackTrace();
                final String eMsg = "Something wrong: " + e.getMessage() + "\n First Prepare and Connect your source device";
                // If a second attempt was started, the branch above has already cleared retry by
                // the time this runs. So it normally takes the else branch, showing the error and
                // hiding the dialog.
                ClientActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (retry) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException ee) {
                                ee.printStackTrace();
                            }
                            new ClientRxThread(
                                    ipAddress,
                                    SocketServerPORT).start();
                            retry = false;
                        }else {
                            Toast.makeText(ClientActivity.this, eMsg,
                                    Toast.LENGTH_LONG).show();
                            if (dialogHelperActivity!=null && dialogHelperActivity.isDialogshowing())
                                dialogHelperActivity.HideProgressDialog();
                        }
                    }
                });

            } finally {
                // Closes the socket on every path, including after the explicit close on success;
                // closing an already closed Java socket has no effect.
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

}
