/*
 * Receives files sent over a TCP socket by another device and saves them under MelriRenApp/Media
 * on external storage, sorted into folders by type. onCreate builds the screen and runs
 * TransferTask. Its background step reads a saved file list, counts entries per type and shows
 * those counts. Its onPostExecute then starts ClientTransferThread, but only if the list was read.
 * The thread reads a file count, then for each file a length and that many raw bytes, and takes
 * each file's name and folder from the list entry at the same index. UI changes are posted through
 * runOnUiThread, and the static transferInProgress flag makes the back key ask first while files
 * arrive.
 */
package com.melriren.transfer.app;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receiving-side screen. Its fields are written by the UI thread, by TransferTask's background
 * step and by ClientTransferThread; views are only touched inside runOnUiThread blocks or on the
 * UI thread itself.
 */
public class ClientSecondActivity extends AppCompatActivity {
    Button backButton;
    Toast toast;
    Button viewFileButton;

    /**
     * Entries of the saved list, one per file, in the order the transfer thread reads them by
     * index; it stays null when the list can't be read, and then the transfer is never started.
     */
    List<String> fileList;
    /**
     * Sender's host, taken from the "address" Intent extra; it stays empty when the Intent carries
     * no extras.
     */
    String address = "";
    /**
     * Location of the saved file list that TransferTask reads; the transfer thread declares a
     * local variable with the same name, which hides this field inside its loop.
     */
    String path = Environment.getExternalStorageDirectory() + File.separator
            + "/MelriRenApp/Media" + File.separator+"/musicdata";
    /**
     * Per-type destination folders; the concatenations yield doubled separators, which
     * java.io.File collapses when it parses the path.
     */
    String musicPath = Environment.getExternalStorageDirectory() + File.separator
            + "/MelriRenApp/Media/Music/" + File.separator;
    String videoPath = Environment.getExternalStorageDirectory() + File.separator
            + "/MelriRenApp/Media/Video/" + File.separator;
    String picturePath = Environment.getExternalStorageDirectory() + File.separator
            + "/MelriRenApp/Media/Picture/" + File.separator;
    String documentPath = Environment.getExternalStorageDirectory() + File.separator
            + "/MelriRenApp/Media/Document/" + File.separator;
    String whatsappPicturePath = Environment.getExternalStorageDirectory() + File.separator
            + "/MelriRenApp/Media/whatsapp/Picture/" + File.separator;
    String whatsappVideoPath = Environment.getExternalStorageDirectory() + File.separator
            + "/MelriRenApp/Media/whatsapp/Video/" + File.separator;
    String pcPath = Environment.getExternalStorageDirectory() + File.separator
            + "/MelriRenApp/Media/PC/" + File.separator;
    /**
     * Index of the file being received; it is reset to 0 and then set to i on each pass of the
     * receive loop.
     */
    int value = 0;
    /**
     * Number of files the sender announces, read as the first int of the stream.
     */
    int filesCount = 0;
    private TextView address_text;
    int previous = 0;
    private String currentFileName="";
    private TextView currentStatus;
    private ImageView pcCheckMark;
    private ImageView videoCheckMark;
    private ImageView musicCheckMark;
    private ImageView whatsappVideoCheckMark;
    private ImageView whatsappImageCheckMark;
    private ImageView imageCheckMark;
    private ImageView documentCheckMark;
    private TextView musicInfo;
    private TextView videoInfo;
    private TextView imageInfo;
    private TextView whatsAppImageInfo;
    private TextView whatsAppVideoInfo;
    private TextView documentInfo;
    private TextView PCInfo;
    /**
     * Per-type totals counted by TransferTask from the saved list and shown in the Info views;
     * they count list entries, not files actually received.
     */
    private int musicCount,videoCount,imageCount,docCount,pcCount,whatsAppImageCount,whatsAppVideoCount;
    /**
     * Port the sender listens on; ClientTransferThread connects to address on it.
     */
    static final int SocketServerPORT = 8080;
    /**
     * Static, so it is shared with any other instance of this activity; it is set when the file
     * count arrives and cleared on the UI thread after success or an IOException.
     */
    static boolean transferInProgress;
    private boolean flagstarted = true;
    /**
     * Holds the live socket once the connection is made.
     */
    Socket socketdisconnect = null;
    private AlertDialog.Builder builder;
    /**
     * Label of the type last matched; it isn't reset per file, so an entry that matches no folder
     * type, such as contacts, keeps the previous label.
     */
    String fileType = "";
    /**
     * One flag per type, set the first time a file of that type starts arriving, so its check mark
     * is set only once.
     */
    private boolean photoStatus,whatsappPhotoStatus,videoStatus,musicStatus,whatsAppvideoStatus,documentStatus,pcStatus;
    private ImageView animateImage;
    private RotateAnimation anim;
    private ProgressBar progressBarHorizontal;
    //Admob banner
    private AdView settingsmAdView;

    //Admob interstitial
    private InterstitialAd settings_mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_activity_main);

        // The sender's address comes from the launching Intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            address = (String) extras.get("address");
        }
        setTitle("Copy files To this device");
        address_text = (TextView) findViewById(R.id.address_text);
        address_text.setText("Device Connected To");
        currentStatus = (TextView) findViewById(R.id.current_status);
        address_text.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
        musicInfo = (TextView) findViewById(R.id.music_text_id);
        videoInfo = (TextView) findViewById(R.id.video_text_id);
        imageInfo = (TextView) findViewById(R.id.image_text_id);
        whatsAppImageInfo = (TextView) findViewById(R.id.whatsappimage_text_id);
        documentInfo = (TextView) findViewById(R.id.document_text_id);
        whatsAppVideoInfo = (TextView) findViewById(R.id.whatsappvideo_text_id);
        PCInfo = (TextView) findViewById(R.id.pc_text_id);
        currentStatus.setVisibility(View.VISIBLE);
        currentStatus.setText("Connecting.... this will take a moments to start Transfer and retrieve data...less than 20 Sec");
        currentStatus.setTextColor(Color.GREEN);

        //Interstitial ad
        settings_mInterstitialAd = new InterstitialAd(this);
        settings_mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        //Admob banner
        settingsmAdView = (AdView) findViewById(R.id.client_activity_adView);
        AdRequest adRequestHomeActivity1 = new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).tagForChildDirectedTreatment(true).build();
        settingsmAdView.loadAd(adRequestHomeActivity1);


        // Starts MainActivity without finishing this activity.
        backButton = (Button) findViewById(R.id.restarttransferbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientSecondActivity.this, MainActivity.class);
                startActivity(intent);
            }

        });

        viewFileButton = (Button) findViewById(R.id.openfilemanagerbutton);
        viewFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a content chooser pointed at the MelriRenApp root so received files can be
                // browsed.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getPath()
                        + File.separator + "MelriRenApp" + File.separator);
                intent.setDataAndType(uri, "*/*");
                startActivity(Intent.createChooser(intent, "MelriRenApp"));
            }
        });
        viewFileButton.setVisibility(View.VISIBLE);

        progressBarHorizontal = (ProgressBar) findViewById(R.id.progressBarHorizontal_todevice);
        //Rotate images
        animateImage = (ImageView) findViewById(R.id.animateimage_clientside);
        imageCheckMark = (ImageView) findViewById(R.id.image_check_mark);
        whatsappImageCheckMark = (ImageView) findViewById(R.id.whatsappimage_check_mark);
        musicCheckMark = (ImageView) findViewById(R.id.music_check_mark);
        videoCheckMark = (ImageView) findViewById(R.id.video_check_mark);
        whatsappVideoCheckMark = (ImageView) findViewById(R.id.whatsappvideo_check_mark);
        documentCheckMark = (ImageView) findViewById(R.id.document_check_mark);
        pcCheckMark = (ImageView) findViewById(R.id.pc_check_mark);


        // Turns the image from 0 to 350 degrees around the absolute pixel point (40, 40), one turn
        // per 1000 ms, repeating until the finish step clears it.
        anim = new RotateAnimation(0, 350, 40, 40);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);
        animateImage.startAnimation(anim);


                // The transfer starts here: TransferTask reads the list, then its onPostExecute
                // starts the socket thread.
                TransferTask transferTask = new TransferTask(); /*starts receving data after this*/
                transferTask.execute();
    }

    //To calculate total size of file and to print little sweet form...
    private static String getStringSizeLengthFile(long size)
    {
        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMo = sizeKb * sizeKb;
        float sizeGo = sizeMo * sizeKb;
        float sizeTerra = sizeGo * sizeKb;


        // Divides by the largest unit the size stays under and prints two decimals: 1536 bytes
        // gives 1536 / 1024 = "1.50 Kb", and 5242880 bytes gives 5242880 / 1048576 = "5.00 MB"; 1
        // TiB or more matches no branch and yields an empty string.
        if(size < sizeMo)
            return df.format(size / sizeKb)+ " Kb";
        else if(size < sizeGo)
            return df.format(size / sizeMo) + " MB";
        else if(size < sizeTerra)
            return df.format(size / sizeGo) + " GB";

        return "";
    }

    /**
     * Worker thread that connects to the sender and reads the whole transfer; it reads fileList,
     * so it must start only after TransferTask has filled it.
     */
    private class ClientTransferThread extends Thread {

        String dstAddress;
        int dstPort;


        ClientTransferThread(String address, int port) {
            dstAddress = address;
            dstPort = port;
        }

        /**
         * Stream format read here: one int file count, then for each file one long length followed
         * by exactly that many bytes, with no names on the wire. Each name and type comes from
         * fileList at the same index.
         */
        @Override
        public void run() {
            Socket socket = null;
            DataInputStream dataInputStream = null;
            boolean contactsReceived = false;

                try {
                    // Blocks until the sender accepts; a refused or unreachable host throws
                    // IOException into the outer catch, which shows the message.
                    socket = new Socket(dstAddress, dstPort);
                    socketdisconnect = socket;
                    BufferedInputStream bis = new BufferedInputStream(socket.getInputStream());
                    // DataInputStream keeps no buffer of its own, so reading the header numbers
                    // through it and the file bytes straight from bis keeps both at the same
                    // stream position.
                    dataInputStream = new DataInputStream(bis);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(progressBarHorizontal != null)
                            progressBarHorizontal.setVisibility(View.VISIBLE);
                            currentStatus.setVisibility(View.VISIBLE);
                            currentStatus.setTextColor(Color.BLUE);
                            address_text.setText("File Transfer in Progress... \nDo not disconnect both device Wi-Fi until Transfer complete");
                        }
                    });
                    // A count of zero skips the loop and goes straight to the finish step.
                    filesCount = dataInputStream.readInt();
                    File[] files = new File[filesCount];
                    // Set on this thread before any file is read; onBackPressed checks it.
                    transferInProgress = true;
                    for (int i = 0; i < filesCount; i++) {
                        value = 0;
                        // Length of this file in bytes; the copy loop below reads exactly this
                        // many bytes before the next header.
                        long fileLength = dataInputStream.readLong();
                        // Entries keep the list's quotes and brackets after the comma split, so
                        // they are stripped here: ["image /sdcard/DCIM/a (1).jpg" becomes image
                        // /sdcard/DCIM/a (1).jpg.
                        String name = fileList.get(i).replace("\"", "").replace("[", "").replace("]", "");
                        // Keeps only what follows the last slash, then drops parentheses and
                        // squeezes runs of whitespace to one space: the example gives "a 1.jpg".
                        String fileName = name.substring(name.lastIndexOf("/")).replace("/", "").replace("(", "").replace(")", "").replaceAll("\\s+", " ");
                        currentFileName = fileName;
                        // The type is the first space-separated word of the entry, "image" in the
                        // example.
                        String[] temp = name.split(" ");
                        String typeOfFile = temp[0].trim();
                        // Default folder, kept for contacts and for any unmatched type, so such
                        // files land in Media itself.
                        String path = Environment.getExternalStorageDirectory() + File.separator + "/MelriRenApp/Media";

                        // These are separate ifs rather than else-ifs, but the words are all
                        // distinct, so at most one of them matches.
                        if (typeOfFile.equalsIgnoreCase("image")) {
                            path = picturePath;
                            fileType = "Picture";
                        }
                        if (typeOfFile.equalsIgnoreCase("whatsapp")) {
                            path = whatsappPicturePath;
                            fileType = "WhatsApp Picture";
                        }
                        if (typeOfFile.equalsIgnoreCase("music")) {
                            path = musicPath;
                            fileType = "Music";
                        }
                        if (typeOfFile.equalsIgnoreCase("video")) {
                            path = videoPath;
                            fileType = "Video";
                        }
                        if (typeOfFile.equalsIgnoreCase("whatsappvideo")) {
                            path = whatsappVideoPath;
                            fileType = "WhatsApp Video";
                        }
                        if (typeOfFile.equalsIgnoreCase("doc")) {
                            path = documentPath;
                            fileType = "Document";
                        }

                        if (typeOfFile.equalsIgnoreCase("PC")) {
                            path = pcPath;
                            fileType = "PC";
                        }
                        // Contacts keep the default folder and only mark that the import service
                        // must run after the loop.
                        if (typeOfFile.equalsIgnoreCase("contacts")) {
                            contactsReceived = true;
                        }

                        // An existing file with the same name is truncated and overwritten when
                        // the FileOutputStream below opens it.
                        files[i] = new File(path + File.separator + fileName);
                        value = i;

                        // Posted, not run: the UI update happens later on the main thread while
                        // this loop goes on reading.
                        runOnUiThread(new Runnable() {
                            // This file's type and name, taken now: the loop reads on before this runs.
                            final String fileType = ClientSecondActivity.this.fileType;
                            final String currentFileName = ClientSecondActivity.this.currentFileName;
                            @Override
                            public void run() {
                                // The size shown uses the length just read, so 1536 bytes shows as
                                // 1.50 Kb.
                                currentStatus.setText("Receiving.. "+fileType +" "+getStringSizeLengthFile(fileLength)+" to this device.... "+currentFileName);
                                // A type's check mark appears when its first file begins, not when
                                // that file ends; the status flags keep later files of the same
                                // type from setting it again.
                                if(fileType.equalsIgnoreCase("Picture")){
                                    if(!photoStatus) {
                                        imageCheckMark.setVisibility(View.VISIBLE);
                                        imageCheckMark.setImageResource(R.drawable.successcheckmark);
                                        photoStatus = true;
                                    }
                                }else if(fileType.equalsIgnoreCase("WhatsApp Picture")){
                                        if(!whatsappPhotoStatus) {
                                            whatsappImageCheckMark.setVisibility(View.VISIBLE);
                                            whatsappImageCheckMark.setImageResource(R.drawable.successcheckmark);
                                            whatsappPhotoStatus = true;
                                        }
                                }else if(fileType.equalsIgnoreCase("Music")){
                                    if(!musicStatus) {
                                        musicCheckMark.setVisibility(View.VISIBLE);
                                        musicCheckMark.setImageResource(R.drawable.successcheckmark);
                                        musicStatus = true;
                                    }
                                }else if(fileType.equalsIgnoreCase("Video")){
                                    if(!videoStatus) {
                                        videoCheckMark.setVisibility(View.VISIBLE);
                                        videoCheckMark.setImageResource(R.drawable.successcheckmark);
                                        videoStatus = true;
                                    }
                                }else if(fileType.equalsIgnoreCase("WhatsApp Video")){
                                    if(!whatsAppvideoStatus) {
                                        whatsappVideoCheckMark.setVisibility(View.VISIBLE);
                                        whatsappVideoCheckMark.setImageResource(R.drawable.successcheckmark);
                                        whatsAppvideoStatus = true;
                                    }
                                }else if(fileType.equalsIgnoreCase("Document")){
                                    if(!documentStatus) {
                                        documentCheckMark.setVisibility(View.VISIBLE);
                                        documentCheckMark.setImageResource(R.drawable.successcheckmark);
                                        documentStatus = true;
                                    }
                                }else if(fileType.equalsIgnoreCase("PC")){
                                    if(!pcStatus) {
                                        pcCheckMark.setVisibility(View.VISIBLE);
                                        pcCheckMark.setImageResource(R.drawable.successcheckmark);
                                        pcStatus = true;
                                    }
                                }


                            }
                        });

                        FileOutputStream fos = null;
                        BufferedOutputStream bos = null;
                        try {
                            fos = new FileOutputStream(files[i]);
                            bos = new BufferedOutputStream(fos);
                            int current = 0;
                            // Copies one byte per read from bis, exactly fileLength of them, so
                            // the next header starts right after; a -1 means the stream ended
                            // early and becomes an EOFException.
                            for (int aa = 0; aa < fileLength; aa++) {
                                current = bis.read();
                                if (current == -1) {
                                    throw new EOFException();
                                }
                                bos.write(current);
                            }
                            // After the copy the stream is closed and control passes through the
                            // catch below, which lets the loop go on to the next file for any
                            // exception other than an IOException.
                            bos.close();
                            throw new Exception();
                        } catch (final Exception e) {
                            e.printStackTrace();
                            // A file that can't be saved or read whole ends the transfer: the
                            // stream can't be followed past it.
                            if (bos != null) {
                                bos.close();
                            }
                            // It goes to the outer catch, which shows the message and clears
                            // transferInProgress, and the finally closes the socket.
                            if (e instanceof IOException) {
                                throw (IOException) e;
                            }
                        }
                    }
                    // Reached only after every announced file has been read in full.
                    dataInputStream.close();
                    // The contacts CSV, saved in Media/ itself, is imported once all files are in.
                    if (contactsReceived) {
                        Intent intent = new Intent(ClientSecondActivity.this, ContactIntentService.class);
                        intent.putExtra(ContactIntentService.PARAM_OUT_MSG, "readcsv");
                        startService(intent);
                    }

                    // Finish step on the UI thread: it clears the flag, shows the save location
                    // and the back button, and stops the spinner.
                    ClientSecondActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            transferInProgress = false;
                            Toast.makeText(ClientSecondActivity.this, "Finished", Toast.LENGTH_LONG).show();
                            currentStatus.setText("All file Received!\nLocation :"+Environment.getExternalStorageDirectory()+File.separator + "/MelriRenApp/Media");
                            currentStatus.setTextColor(Color.BLUE);
                            address_text.setText("File Copy completed");
                            backButton.setVisibility(View.VISIBLE);
                            // Posted from the UI thread, so it runs after this runnable returns
                            // rather than at once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(animateImage != null) {
                                        animateImage.clearAnimation();
                                        animateImage.setVisibility(View.GONE);
                                    }
                                }
                            });
                            if(progressBarHorizontal != null)
                            progressBarHorizontal.setVisibility(View.GONE);
                        }
                    });


                } catch (IOException e) {
                    // Any IOException from connecting or reading ends here; files written before
                    // the failure, including a partly written one, are left in place.
                    e.printStackTrace();
                    final String eMsg = "Something wrong: " + e.getMessage();

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            transferInProgress = false;
                            Toast.makeText(ClientSecondActivity.this,
                                    eMsg,
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                } finally {
                    // Closing the socket releases the connection on the success path and on the
                    // failure path.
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
     * Back key: super is not called, so the activity is not finished here; it either asks first
     * while files are arriving or goes straight to MainActivity.
     */
    @Override
    public void onBackPressed() {

            if(transferInProgress){
                builder = new AlertDialog.Builder(ClientSecondActivity.this);
                builder.setTitle("Transfer in Progress");
                builder.setMessage("Are you sure want to go back?");
                builder.setCancelable(false);
                // Yes opens MainActivity; nothing here stops the transfer thread.
                builder.setPositiveButton(
                        "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(ClientSecondActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });

                // No only dismisses the dialog.
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }else {
                startActivity(new Intent(this, MainActivity.class));
            }

    }


    /*reads the saved file list, counts files per type and then starts receiving*/
    public class TransferTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on a background thread, so reading the list file doesn't block the UI.
         */
        @Override
        protected String doInBackground(String[] files) {
            try {
                // Reads the object stored at path and casts it to String; an IOException or a
                // missing class skips the assignment, so fileList stays null for onPostExecute to
                // check.
                String json = (String) RetriveandSaveJSONdatafromfile.objectFromFile(path);
                // A null object gives a null list; otherwise each comma-separated part becomes one
                // entry.
                fileList = json == null ? null : Arrays.asList(json.split(","));
                if (fileList != null) {
                    for (int i = 0; i < fileList.size(); i++) {
                        // Same cleanup as in the transfer thread, plus removing parentheses,
                        // before taking the first word as the type: "whatsappvideo /x/b.mp4" adds
                        // one to whatsAppVideoCount, and contacts entries add to no count.
                        String checkType = fileList.get(i).replace("\"", "").replace("[", "").replace("]", "").replace("(", "").replace(")", "");
                        String[] temp = checkType.split(" ");
                        String typeOfFile = temp[0].trim();
                        if (typeOfFile.equalsIgnoreCase("image")) {
                            imageCount++;
                        }
                        if (typeOfFile.equalsIgnoreCase("whatsapp")) {
                            whatsAppImageCount++;
                        }
                        if (typeOfFile.equalsIgnoreCase("music")) {
                            musicCount++;
                        }
                        if (typeOfFile.equalsIgnoreCase("video")) {
                            videoCount++;
                        }
                        if (typeOfFile.equalsIgnoreCase("whatsappvideo")) {
                            whatsAppVideoCount++;
                        }
                        if (typeOfFile.equalsIgnoreCase("doc")) {
                            docCount++;
                        }
                        if (typeOfFile.equalsIgnoreCase("PC")) {
                            pcCount++;
                        }

                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // Counts are shown on the UI thread; a zero count hides its line instead of showing 0.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(imageCount > 0) {
                    imageInfo.setText("Image Count " + ":" +imageCount);
                }else{
                    imageInfo.setVisibility(View.GONE);
                }
                    if(whatsAppImageCount > 0){
                        whatsAppImageInfo.setText("WhatsApp Photos Count : "+whatsAppImageCount);
                    }else{
                        whatsAppImageInfo.setVisibility(View.GONE);
                    }
                    if(musicCount > 0){
                    musicInfo.setText("Music Count : " +musicCount);
                }else{
                    musicInfo.setVisibility(View.GONE);
                }
                    if(videoCount > 0){
                    videoInfo.setText("Video Count : " +videoCount);
                }else{
                    videoInfo.setVisibility(View.GONE);
                }
                    if(whatsAppVideoCount > 0){
                        whatsAppVideoInfo.setText("WhatsApp Video Count " + ":" +whatsAppVideoCount);
                    }else{
                        whatsAppVideoInfo.setVisibility(View.GONE);
                    }
                    if(docCount > 0){
                        documentInfo.setText("Docuemnt Count " + ":" +docCount);
                    }else{
                        documentInfo.setVisibility(View.GONE);
                    }
                    if(pcCount > 0){
                        PCInfo.setText("PC Count " + ":" +pcCount);
                    }else{
                        PCInfo.setVisibility(View.GONE);
                    }
                }
            });
                        return "some message";
        }

        /**
         * Runs on the UI thread after the background step; the socket thread starts only here, so
         * fileList is already set when the thread reads it.
         */
        @Override
        protected void onPostExecute(String message) {
            // Without the list the files can't be named, so none is asked for.
            if (fileList == null) {
                Toast.makeText(ClientSecondActivity.this, "Something wrong: the file list can't be read", Toast.LENGTH_LONG).show();
                return;
            }
            // Connects to the address from the Intent on port 8080.
            ClientTransferThread clientTransferThread = new ClientTransferThread(address, SocketServerPORT);
            clientTransferThread.start();
        }
    }

    /**
     * Inserts one contact with no account in a single batch: a raw contact with null account type
     * and name, then name, home phone and work email rows tied to it.
     */
    private void addContact(){
        ArrayList<ContentProviderOperation> operation = new ArrayList<ContentProviderOperation>();

        operation.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null )
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());


        // withValueBackReference(RAW_CONTACT_ID, 0) takes the id produced by operation 0, the raw
        // contact insert above, so these rows must stay after it in the list.
        operation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "Second Name")
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "First Name").build());


        operation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "05550000000")
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME).build());

        operation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, "contact@mail.example")
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());

        // applyBatch runs the four inserts together; any failure is only printed.
        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operation);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the contacts CSV saved in Media and calls addContact once for each line.
     */
    private void readFileData() throws FileNotFoundException {
        String csvFile = Environment.getExternalStorageDirectory() + File.separator + "/MelriRenApp/Media/my_test_contact.csv";
        String line = "";
        String csvSplitBy = ",";
        File getfile = new File(csvFile);
        // A missing file shows a short toast and adds nothing.
        if(getfile.exists()) {
            BufferedReader br = new BufferedReader(new FileReader(getfile));
            try {
                while ((line = br.readLine()) != null) {
                    // Each line, including a header or a blank line, leads to one addContact call,
                    // which inserts the fixed values set in that method.
                    String[] readData = line.split(csvSplitBy);
                     try{
                        addContact();
                    }catch (Exception e){
                         Log.e("Problem",e.toString());
                     }
                }
            } catch (IOException e) {
                // A read error after the file is opened is rethrown unchecked, with the cause in
                // its message.
                throw new RuntimeException("Error in reading CSV file: "+e);
            }
        }else{
            Toast.makeText(getApplicationContext(),"file not exists", Toast.LENGTH_SHORT).show();
        }
    }

}
