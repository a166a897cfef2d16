/*
 * Loads the saved entry list once in onCreate, then on a background thread accepts receivers one
 * after another on port 8080 and streams the whole list to each. Status text is posted back to the
 * UI thread through showStatus. onDestroy closes the listening socket, which makes the blocked
 * accept throw and so ends the accept loop through its catch.
 */
package com.melriren.transfer.app;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Sending side of the file transfer. It reads the list that ServerActivity saved as "musicdata",
 * and to the receiver that connects on port 8080 writes the number of entries as an int, then for
 * each entry in list order its file's length as a long and its bytes.
 */
public class ServerSecondActivity extends AppCompatActivity {

    static final int SocketServerPORT = 8080;
    ServerSocket serverSocket;
    private TextView info, msg;
    /**
     * Starts as an empty array, so a missing or unreadable list still shows 0 files and sends a
     * count of 0 to each receiver.
     */
    private String[] entries = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_activity_main);
        setTitle("Copy files from this device");
        info = (TextView) findViewById(R.id.info);
        msg = (TextView) findViewById(R.id.msg);
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        String path = Environment.getExternalStorageDirectory() + File.separator + "/MelriRenApp/Server_cache" + File.separator + "/musicdata";
        try {
            String json = (String) RetriveandSaveJSONdatafromfile.objectFromFile(path);
            // A null result leaves entries empty rather than failing the screen.
            if (json != null) {
                entries = new Gson().fromJson(json, String[].class);
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        info.setText("Waiting for the receiver to take " + entries.length + " files...");
        info.setTextColor(Color.BLUE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the port is already bound this throws, the catch below logs it, and no
                    // receiver is ever served.
                    serverSocket = new ServerSocket(SocketServerPORT);
                    while (true) {
                        // Blocks until a receiver connects; one connection is served in full
                        // before the next is accepted, and each gets the whole list again.
                        Socket socket = serverSocket.accept();
                        try {
                            sendFiles(socket);
                        } finally {
                            // An IOException from sendFiles still closes the socket here, but it
                            // then leaves the while loop through the outer catch, so no later
                            // receiver is served.
                            socket.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void sendFiles(Socket socket) throws IOException {
        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        // The count goes first so the receiver knows how many length-and-bytes pairs follow.
        dos.writeInt(entries.length);
        byte[] buffer = new byte[8192];
        for (String entry : entries) {
            // Entries have the form "<type> <path>", and splitting at the first space only keeps
            // spaces inside the path: "music /sdcard/Music/my song.mp3" gives "/sdcard/Music/my
            // song.mp3".
            final File file = new File(entry.split(" ", 2)[1].trim());
            showStatus("Sending " + file.getName() + "...");
            // The length precedes the bytes so the receiver can tell where one file ends and the
            // next begins in the unbroken stream.
            dos.writeLong(file.length());
            InputStream inputStream = new FileInputStream(file);
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                dos.write(buffer, 0, read);
            }
            inputStream.close();
        }
        // The stream is buffered, and closing the socket does not flush it, so without this the
        // last bytes could be lost.
        dos.flush();
        showStatus("All files sent!");
    }

    /**
     * sendFiles runs on the worker thread, which must not touch views, so the text is set on the
     * UI thread.
     */
    private void showStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                msg.setText(status);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still null if the worker has not yet bound the port.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
