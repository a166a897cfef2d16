/*
 * Runs the start screen of a local Wi-Fi transfer. The user picks the content categories to send
 * and a time window, while the screen scans every last-octet address of the device's network for
 * reachable hosts and listens on TCP port 8080 for incoming requests. Checkbox states persist as
 * TransferUtlilites flags and the spinner position goes to the static timelimit; both feed the
 * send flow, which starts TestMainActivity with an optional target address. Three AsyncTasks each
 * probe a slice of host numbers, append to shared lists under the activity lock and post ListView
 * updates to the UI thread. A background thread accepts connections, replies with the device model
 * and asks the user to accept, which opens ClientActivity with the sender's address; starting a
 * send, accepting or destroying the activity closes the server socket and ends that listener.
 */
package com.melriren.transfer.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Registered as the listener of the six category checkboxes, whose changes onCheckedChanged saves
 * under the same keys the send flows test before starting.
 */
public class MainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    Button buttonServer, buttonClient;

    /**
     * Bound by SocketServerThread on its own thread and closed from the UI thread by the send
     * flows, the accept button and onDestroy; closing it makes the blocked accept() throw, which
     * ends the listener loop. Stays null if binding port 8080 fails.
     */
    ServerSocket serverSocket;
    TextView info, infoip, msg;
    /**
     * Log of connections and replies, appended by the listener thread and by each reply thread and
     * shown whole in a toast; it keeps growing for the life of this activity instance.
     */
    String message = "";

    private static final String TAG = "MainActivity nstask";
    /**
     * Request code that onRequestPermissionsResult matches to know the result belongs to
     * checkAndRequestPermissions.
     */
    private static final int REQUIRED_PERMISSIONS_REQUEST = 1;
    /**
     * Computed once when the class loads, from the external storage root plus a folder with a
     * trailing slash; onCreate creates the folder, and the contact CSV is looked up at path + "/"
     * + name, giving a doubled slash that java.io.File normalizes.
     */
    public static String path = Environment.getExternalStorageDirectory().toString()+"/"+"MelriRenApp/Server_cache/";

    public static String clientAddress = "";

    /**
     * A second TransferUtlilites built on this activity; onCreate uses it for the Wi-Fi check and
     * the SSID label, while transferUtlilites serves the category flags and hotspot checks.
     */
    private TransferUtlilites utlilites;

    private ImageView animateImage;
    Button reScanButton;

    private AnimationDrawable animationDrawable;
    private RotateAnimation anim;
    private TextView progressbarText;
    private TextView searchText;

    /**
     * Remembers which handler led to a permission prompt, so onRequestPermissionsResult knows
     * whether to resume the send flow or open ClientActivity.
     */
    private boolean isSender = false;

    private CheckBox cb1,cb2,cb3,cb4,cb5,cb6;

    /**
     * Ipbean results from every scan task; created once in onCreate and only appended to under the
     * activity lock, so a rescan adds to what earlier scans found.
     */
    ArrayList<Ipbean> ipbeanArrayList;
    private ListView listView;
    private Spinner timeSpinner;

    /**
     * First and last octet of this device's address, shown in the status text; the second line of
     * each scan row uses the same encoding.
     */
    private String deviceAccessCode;

    private boolean task1 = false;
    private boolean task2 = false;
    private boolean task3 = false;
    private boolean task4 = false;

    /**
     * Selected spinner position, from 0 for All to 12 for Last 3 Years; static, so it carries
     * across activity instances, and sent as the timelimit extra to TestMainActivity.
     */
    private static int timelimit = 0;

    /**
     * IP behind the last tapped scan row; onRequestPermissionsResult also sends it, and there it
     * is still null if no row has been tapped yet.
     */
    private String address;

    /**
     * Progress dialog shown while a send starts; onResume and onDestroy hide it if it is still
     * showing, so coming back from TestMainActivity clears it.
     */
    DialogHelperActivity dialogHelperActivity;

    TransferUtlilites transferUtlilites;

    /**
     * Replaced on every accepted connection by the listener thread; each request copies it into
     * its own local before posting the show to the UI thread.
     */
    AlertDialog.Builder builder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        buttonServer = (Button) findViewById(R.id.server_id);
        buttonClient = (Button) findViewById(R.id.client_id);

        // Both buttons are hidden here and nothing in this activity shows them again; their click
        // handlers still hold the plain send and receive flows.
        buttonServer.setVisibility(View.GONE);
        buttonClient.setVisibility(View.GONE);

        // Must exist before getDeviceAccessCode and the scan tasks run, since getIpAddress and
        // checkHosts call its isSharingWiFi.
        transferUtlilites = new TransferUtlilites(this);

        buttonServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the permission check so that, if a prompt appears,
                // onRequestPermissionsResult resumes the send flow rather than the receive flow.
                isSender = true;
                // LOLLIPOP_MR1 is API 22, so only API 23 and later, where permissions are granted
                // at run time, go through checkAndRequestPermissions; a false result means a
                // prompt was issued and the flow continues in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (checkAndRequestPermissions()) {
                        // All six category flags false means nothing to send, so only a toast is
                        // shown and no activity starts.
                        if (!transferUtlilites.getFromSP("music") && !transferUtlilites.getFromSP("video") && !transferUtlilites.getFromSP("photo") && !transferUtlilites.getFromSP("whatsapp") && !transferUtlilites.getFromSP("doc") && !transferUtlilites.getFromSP("contacts")) {
                            Toast.makeText(MainActivity.this, "Select your transferable Item", Toast.LENGTH_SHORT).show();
                        } else {
                            dialogHelperActivity = new DialogHelperActivity(MainActivity.this);
                            // Stays up until this activity resumes or is destroyed.
                            dialogHelperActivity.ShowProgressDialog("Please wait the data loading....");
                            String contactfile = path+"/"+"my_test_contact.csv";
                            // ContactIntentService is started to build the contact CSV only when
                            // that file is missing; TestMainActivity is started at once, without
                            // waiting for the service.
                            if (!(new File(contactfile).exists())) {
                                Intent i = new Intent(MainActivity.this, ContactIntentService.class);
                                i.putExtra("createcsv","createcsv");
                                startService(i);
                            }
                            Intent intent = new Intent(MainActivity.this, TestMainActivity.class);
                            intent.putExtra("timelimit" ,timelimit);
                            startActivity(intent);
                        }
                    }
                } else {
                    if (!transferUtlilites.getFromSP("music") && !transferUtlilites.getFromSP("video") && !transferUtlilites.getFromSP("photo") && !transferUtlilites.getFromSP("whatsapp") && !transferUtlilites.getFromSP("doc") && !transferUtlilites.getFromSP("contacts")) {
                        Toast.makeText(MainActivity.this, "Select your transferable Item", Toast.LENGTH_SHORT).show();
                    } else {
                        dialogHelperActivity = new DialogHelperActivity(MainActivity.this);
                        dialogHelperActivity.ShowProgressDialog("Please wait the data loading....");
                        String contactfile = path+"/"+"my_test_contact.csv";
                        if (!(new File(contactfile).exists())) {
                            Intent i = new Intent(MainActivity.this, ContactIntentService.class);
                            i.putExtra("createcsv","createcsv");
                            startService(i);
                        }
                        Intent intent = new Intent(MainActivity.this, TestMainActivity.class);
                        intent.putExtra("timelimit" ,timelimit);
                        startActivity(intent);
                    }
                }

                // Runs after either branch, even when only a toast was shown or a permission
                // prompt was issued; closing the socket ends the listener thread's accept loop,
                // and this activity does not start another one.
                if (serverSocket!=null){
                    try {
                        serverSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        });


        utlilites = new TransferUtlilites(this);
        utlilites.checkWifiOnAndConnected();
        animateImage = (ImageView) findViewById(R.id.animateimage_search);
        reScanButton = (Button) findViewById(R.id.rescan_button);
        reScanButton.setVisibility(View.GONE);
        searchText = (TextView)findViewById(R.id.search_device_text_id);
        searchText.setVisibility(View.GONE);

        progressbarText = (TextView) findViewById(R.id.myTextProgress);
        // Reads interface addresses through getIpAddress, which needs transferUtlilites to be set
        // already.
        deviceAccessCode = getDeviceAccessCode();
        progressbarText.setText("Wi-Fi Connected to "+utlilites.getConnectedSSID()+"\n"+
                "Device Model : " + Build.MODEL+"\n" +
                " Device Access Code : "+deviceAccessCode);
        progressbarText.setTextColor(Color.GRAY);

        reScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each rescan swaps the button for the spinning image and starts a fresh
                // three-task scan; the task that reaches host 254 puts the button back.
                if (animateImage != null) {
                    reScanButton.setVisibility(View.GONE);
                    animateImage.setVisibility(View.VISIBLE);
                    searchText.setVisibility(View.VISIBLE);
                    // Pivot at 50,50 pixels inside the view, turning 350 degrees every 500 ms,
                    // twice as fast as the first spin built below.
                    anim = new RotateAnimation(0f, 350f, 50f, 50f);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setDuration(500);
                    animateImage.startAnimation(anim);
                    // Replaces both display lists before the new tasks start appending.
                    runMultipleAsyncTasks();
                }

            }
        });

        // Create the Animation

        anim = new RotateAnimation(0f, 350f, 40f, 40f);
        // First spin: one 350-degree turn per second around 40,40 pixels, repeating until
        // checkHosts clears it at host 254.
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);

        // Start animation
        animateImage.startAnimation(anim);

        buttonClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the receive path, so a permission result opens ClientActivity instead
                    // of running the send flow.
                    isSender = false;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (checkAndRequestPermissions()) {
                            // ClientActivity is opened without an ipaddress extra here, unlike the
                            // accept dialog, which passes the sender's address.
                            Intent intent = new Intent(MainActivity.this, ClientActivity.class);
                            startActivity(intent);

                        }
                    } else {
                        Intent intent = new Intent(MainActivity.this, ClientActivity.class);
                        startActivity(intent);
                    }

                }
            });

            // Reads and writes back five of the stored flags unchanged; whatsapp is not among
            // them.
            transferUtlilites.saveInSp("music", transferUtlilites.getFromSP("music"));
            transferUtlilites.saveInSp("video", transferUtlilites.getFromSP("video"));
            transferUtlilites.saveInSp("photo", transferUtlilites.getFromSP("photo"));
            transferUtlilites.saveInSp("doc", transferUtlilites.getFromSP("doc"));
            transferUtlilites.saveInSp("contacts", transferUtlilites.getFromSP("contacts"));

            cb1 = (CheckBox) findViewById(R.id.music_cb);
            // Each box starts from its stored flag; the listener is attached after setChecked, so
            // restoring the state does not trigger onCheckedChanged and save it again.
            cb1.setChecked(transferUtlilites.getFromSP("music"));
            cb1.setOnCheckedChangeListener(this);

            cb2 = (CheckBox) findViewById(R.id.video_cb);
            cb2.setChecked(transferUtlilites.getFromSP("video"));
            cb2.setOnCheckedChangeListener(this);

            cb3 = (CheckBox) findViewById(R.id.photo_cb);
            cb3.setChecked(transferUtlilites.getFromSP("photo"));
            cb3.setOnCheckedChangeListener(this);

            cb4 = (CheckBox) findViewById(R.id.doc_cb);
            cb4.setChecked(transferUtlilites.getFromSP("doc"));
            cb4.setOnCheckedChangeListener(this);

            cb5 = (CheckBox) findViewById(R.id.contact_cb);
            cb5.setChecked(transferUtlilites.getFromSP("contacts"));
            cb5.setOnCheckedChangeListener(this);

            cb6 = (CheckBox)findViewById(R.id.whatsappphoto_cb);
            cb6.setChecked(transferUtlilites.getFromSP("whatsapp"));
            cb6.setOnCheckedChangeListener(this);

            addItemsOnSpinner();


            // Creates the cache folder and its parents if missing; the mkdirs result is not
            // checked.
            File destdir = new File(path);
            if (!destdir.exists()) {
                destdir.mkdirs();
            }

            // The listener gets its own thread because accept() blocks until a peer connects.
            Thread socketServerThread = new Thread(new SocketServerThread());
            socketServerThread.start();


            ipbeanArrayList = new ArrayList<Ipbean>();
            listView = (ListView) findViewById(R.id.ip_main_list);

            // A row's text is "code\nnumbers", and its position indexes stringArrayListTemp,
            // because checkHosts appends to both lists in the same locked step.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    String value = (String)listView.getItemAtPosition(position);
                    String[] values = value.split("\\n");
                    String deviceId = values[1];
                    // Kept in a field so onRequestPermissionsResult can still pass it on if a
                    // permission prompt interrupts this flow.
                    address = stringArrayListTemp.get(position).trim();
                    Toast.makeText(getApplicationContext(),
                            deviceId.trim(), Toast.LENGTH_SHORT)
                            .show();
                    isSender = true;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (checkAndRequestPermissions()) {
                            if (!transferUtlilites.getFromSP("music") && !transferUtlilites.getFromSP("video") && !transferUtlilites.getFromSP("photo") && !transferUtlilites.getFromSP("whatsapp") && !transferUtlilites.getFromSP("doc") && !transferUtlilites.getFromSP("contacts")) {
                                Toast.makeText(MainActivity.this, "Select your transferable Item", Toast.LENGTH_SHORT).show();
                            } else {
                                dialogHelperActivity = new DialogHelperActivity(MainActivity.this);
                                dialogHelperActivity.ShowProgressDialog("Please wait the data loading....");
                                String contactfile = path+"/"+"my_test_contact.csv";
                                if (!(new File(contactfile).exists())) {
                                    Intent i = new Intent(MainActivity.this, ContactIntentService.class);
                                    i.putExtra("createcsv","createcsv");
                                    startService(i);
                                }
                                Intent intent = new Intent(MainActivity.this, TestMainActivity.class);
                                intent.putExtra("timelimit",timelimit);
                                // Unlike the button flow, this passes the tapped host's IP to
                                // TestMainActivity as the address extra.
                                intent.putExtra("address", address);
                                startActivity(intent);
                            }
                        }

                    }else {
                        if (!transferUtlilites.getFromSP("music") && !transferUtlilites.getFromSP("video") && !transferUtlilites.getFromSP("photo") && !transferUtlilites.getFromSP("whatsapp") && !transferUtlilites.getFromSP("doc") && !transferUtlilites.getFromSP("contacts")) {
                            Toast.makeText(MainActivity.this, "Select your transferable Item", Toast.LENGTH_SHORT).show();
                        } else {
                            dialogHelperActivity = new DialogHelperActivity(MainActivity.this);
                            dialogHelperActivity.ShowProgressDialog("Please wait the data loading....");
                            String contactfile = path+"/"+"my_test_contact.csv";
                            if (!(new File(contactfile).exists())) {
                                Intent i = new Intent(MainActivity.this, ContactIntentService.class);
                                i.putExtra("createcsv","createcsv");
                                startService(i);
                            }
                            Intent intent = new Intent(MainActivity.this, TestMainActivity.class);
                            intent.putExtra("timelimit",timelimit);
                            intent.putExtra("address", address);
                            startActivity(intent);
                        }
                    }

                    // As with the button, the listener is closed whatever the branch above did.
                    if (serverSocket!=null){
                        try {
                            serverSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                }
            });


        // Started last, after listView is assigned, since checkHosts posts adapter updates to
        // listView from the task threads.
        runMultipleAsyncTasks();
        }




    @Override
    protected void onResume() {
        super.onResume();
        // Hides the send flow's progress dialog when the user comes back to this screen.
        if (dialogHelperActivity != null && dialogHelperActivity.isDialogshowing()) {
            dialogHelperActivity.HideProgressDialog();
        }
    }

        /**
         * Probes host numbers 0 to 74 on a pool thread; at up to 750 ms per silent host that slice
         * can take about 56 seconds. task1 is set when the range is done, and onPostExecute adds
         * nothing.
         */
        class NetworkSniffTaskOne extends AsyncTask<ArrayList<Ipbean>, Void, ArrayList<Ipbean>> {

            private WeakReference<Context> mContextRef;
            Context context;

            public NetworkSniffTaskOne(Context context) {
                mContextRef = new WeakReference<Context>(context);
                this.context = context;
            }

            @Override
            protected ArrayList<Ipbean> doInBackground(ArrayList<Ipbean>... args) {

                checkHosts(0, 75, "NetworkSniffTaskOne", context);
                task1 = true;
                return ipbeanArrayList;

            }

            @Override
            protected void onPostExecute(ArrayList<Ipbean> result) {
                super.onPostExecute(result);
            }
        }

        /**
         * Probes host numbers 75 to 159; 85 silent hosts at 750 ms each take about 64 seconds.
         */
        class NetworkSniffTaskTwo extends AsyncTask<ArrayList<Ipbean>, Void, ArrayList<Ipbean>> {

            private WeakReference<Context> mContextRef;
            Context context;

            public NetworkSniffTaskTwo(Context context) {
                mContextRef = new WeakReference<Context>(context);
                this.context = context;
            }

            @Override
            protected ArrayList<Ipbean> doInBackground(ArrayList<Ipbean>... args) {

                checkHosts(75, 160, "NetworkSniffTaskTwo", context);
                task2 = true;
                return ipbeanArrayList;

            }

            @Override
            protected void onPostExecute(ArrayList<Ipbean> result) {
                super.onPostExecute(result);
            }
        }

        /**
         * Probes host numbers 160 to 255, about 72 seconds for 96 silent hosts. This range
         * contains 254, so this task stops the spin animation and shows the rescan button, whether
         * or not the other two tasks have finished.
         */
        class NetworkSniffTaskThree extends AsyncTask<ArrayList<Ipbean>, Void, ArrayList<Ipbean>> {

            private WeakReference<Context> mContextRef;
            Context context;

            public NetworkSniffTaskThree(Context context) {
                mContextRef = new WeakReference<Context>(context);
                this.context = context;
            }

            @Override
            protected ArrayList<Ipbean> doInBackground(ArrayList<Ipbean>... args) {
                checkHosts(160, 256, "NetworkSniffTaskThree", context);
                task3 = true;
                return ipbeanArrayList;

            }

            @Override
            protected void onPostExecute(ArrayList<Ipbean> result) {
                super.onPostExecute(result);
            }
        }

        /**
         * Probes host numbers 150 to 255, sets task4 and returns null instead of the list.
         */
        class NetworkSniffTaskFour extends AsyncTask<ArrayList<Ipbean>, Void, ArrayList<Ipbean>> {
            private WeakReference<Context> mContextRef;
            Context context;

            public NetworkSniffTaskFour(Context context) {
                mContextRef = new WeakReference<Context>(context);
                this.context = context;
            }

            @Override
            protected ArrayList<Ipbean> doInBackground(ArrayList<Ipbean>... args) {
                checkHosts(150, 256, "NetworkSniffTaskFour", context);
                task4 = true;
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<Ipbean> result) {
                super.onPostExecute(result);
            }
        }

        /**
         * CustomOnItemSelectedListener stores the raw position, so the order of this list decides
         * what each timelimit value means to TestMainActivity: 0 is All, and 1 to 12 run from one
         * day to three years.
         */
        public void addItemsOnSpinner() {

            timeSpinner = (Spinner) findViewById(R.id.time_spinner);
            List<String> list = new ArrayList<String>();
            list.add("All");
            list.add("Last 1 Day");
            list.add("Last 5 Days");
            list.add("Last 10 Days");
            list.add("Last 15 Days");
            list.add("Last 20 Days");
            list.add("Last 30 Days");
            list.add("Last 60 Days");
            list.add("Last 90 Days");
            list.add("Last 6 Months");
            list.add("Last 1 Years");
            list.add("Last 2 Years");
            list.add("Last 3 Years");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            timeSpinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());

            timeSpinner.setAdapter(dataAdapter);
        }

        /**
         * Collects only the missing permissions, in the order storage read, storage write,
         * contacts read, contacts write, and asks for them in one prompt; returns true only when
         * none are missing.
         */
        public boolean checkAndRequestPermissions() {
            int readContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            int writeContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
            int readexternal = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeexternal = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            List<String> listpermissionsNeeded = new ArrayList<>();

        if (readexternal != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (writeexternal != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (readContacts != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }

        if (writeContacts != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }

        // Check for ungranted permissions.
        if (!listpermissionsNeeded.isEmpty()) {
            // The user's answer arrives later in onRequestPermissionsResult, with
            // REQUIRED_PERMISSIONS_REQUEST as the code.
            ActivityCompat.requestPermissions(this, listpermissionsNeeded.toArray(new String[listpermissionsNeeded.size()]),
                    REQUIRED_PERMISSIONS_REQUEST);
            return false;
        }
        // All permissions are granted.
        return true;
    }



        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Hides any progress dialog still showing and closes the listener, which frees port
            // 8080 and makes its thread leave accept().
            if (dialogHelperActivity != null && dialogHelperActivity.isDialogshowing()) {
                dialogHelperActivity.HideProgressDialog();
            }
            if (serverSocket!=null){
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }


        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only grantResults[0] is tested: the first permission that was missing in
            // checkAndRequestPermissions' order, e.g. storage read when all four were missing. If
            // it was granted, the interrupted flow resumes according to isSender.
            if (requestCode == REQUIRED_PERMISSIONS_REQUEST) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isSender) {
                        if (!transferUtlilites.getFromSP("music") && !transferUtlilites.getFromSP("video") && !transferUtlilites.getFromSP("photo") && !transferUtlilites.getFromSP("whatsapp") && !transferUtlilites.getFromSP("doc") && !transferUtlilites.getFromSP("contacts")) {
                            Toast.makeText(this, "Select your transferable Item", Toast.LENGTH_SHORT).show();
                        } else {
                            dialogHelperActivity = new DialogHelperActivity(this);
                            dialogHelperActivity.ShowProgressDialog("Please wait the data loading....");
                            String contactfile = path+"/"+"my_test_contact.csv";
                            if (!(new File(contactfile).exists())) {
                                Intent i = new Intent(this, ContactIntentService.class);
                                i.putExtra("createcsv","createcsv");
                                startService(i);
                            }
                            Intent intent = new Intent(MainActivity.this, TestMainActivity.class);
                            intent.putExtra("timelimit",timelimit);
                            // address is the last tapped row's IP, or null if no row has been
                            // tapped.
                            intent.putExtra("address", address);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(MainActivity.this, ClientActivity.class);
                        startActivity(intent);

                    }

                } else {
                    // A refusal of the first requested permission ends here; the flow is not
                    // retried.
                    Toast.makeText(this, "Permission not granted, you cann't use this functionality", Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saves each box's new state under the key the send flows test, so the next all-false
            // check reads it.
            switch (buttonView.getId()) {
                case R.id.music_cb:
                    transferUtlilites.saveInSp("music", isChecked);
                    break;
                case R.id.video_cb:
                    transferUtlilites.saveInSp("video", isChecked);
                    break;
                case R.id.photo_cb:
                    transferUtlilites.saveInSp("photo", isChecked);
                    break;
                case R.id.doc_cb:
                    transferUtlilites.saveInSp("doc", isChecked);
                    break;
                case R.id.contact_cb:
                    transferUtlilites.saveInSp("contacts", isChecked);
                    break;
                case R.id.whatsappphoto_cb:
                    transferUtlilites.saveInSp("whatsapp", isChecked);
                    break;

            }
        }

        /**
         * Subnet prefix, device name and host address strings
         */
        String prefix = "", deviceName = "", hostAddress = "";

        /**
         * Listview entries and the ip addresses behind them
         */
        ArrayList<String> stringArrayList, stringArrayListTemp;

        /**
         * Probes the addresses that share all but the last octet with this device, for last octets
         * start through end - 1. It runs on AsyncTask threads, so list changes happen under the
         * activity lock and ListView updates are posted to the UI thread. Each reachable host
         * becomes an Ipbean, plus a row in stringArrayList with its IP at the same index in
         * stringArrayListTemp. An I/O error skips only that host.
         */
        public void checkHosts(int start, int end, String fun, final Context context) {



            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            connManager.getActiveNetworkInfo();


            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            String ip = "";
            String ssid = "";
            // While sharing Wi-Fi, the own address comes from the interfaces, since getIpAddress
            // then returns a single address, and ssid stays empty, so hotspot rows read "Hotspot :
            // " with no name; otherwise the Wi-Fi connection supplies both.
            if (transferUtlilites.isSharingWiFi()) {
                ip = getIpAddress();
                ssid = "";
            } else {
                int ipAddress = wifiInf.getIpAddress();
                ssid = wifiInf.getSSID();
                ip = Formatter.formatIpAddress(ipAddress);
            }

            prefix = ip.substring(0, ip.lastIndexOf(".") + 1);

            InetAddress address;

            //loop run
            int i;
            for (i = start; i < end; i++) {
                try {

                    String testIp = prefix + String.valueOf(i);
                    // getByName parses a numeric literal like this without a DNS lookup.
                    address = InetAddress.getByName(testIp);
                    // Waits up to 750 ms per host, which sets the scan time: a slice of n silent
                    // hosts takes about 0.75 × n seconds.
                    if (address.isReachable(750)) {

                        Ipbean ipbean = new Ipbean();
                        // Reverse lookup of the host; when no name is found the IP string itself
                        // comes back, which the branch below tests.
                        deviceName = address.getCanonicalHostName();
                        String deviceAccessCode = deviceName.split("\\.")[0].trim();
                        ipbean.setDeviceId(deviceAccessCode);
                        ipbean.setIp(testIp);

                        hostAddress = address.getHostAddress();

                        NetworkInterface.getByInetAddress(address);

                        Log.d("ClientActivity", "alex *******1234" + "Device CanonicalHostName : " + deviceName
                                + "\nDevice HostAddress : " + hostAddress + "\nDevice HostName "
                                + address.getHostName() + "\nDevice getAddress : "
                                + address.getAddress() + "\nDevice Mac Address : mac  "
                                + "is reachable");

                        // The tasks add to the shared lists one at a time, and the list shown is a copy.
                        synchronized (MainActivity.this) {
                        ipbeanArrayList.add(ipbean);

                            // A resolved name gives a row headed by that name's first label;
                            // otherwise the row is labelled as the hotspot with the Wi-Fi SSID.
                            // Both rows carry the first-and-last-octet code as their second line,
                            // e.g. "19237", which the list tap reads back.
                            if (!address.getCanonicalHostName().equalsIgnoreCase(testIp)) {
                                String addressCode = "";
                                if (testIp != null) {
                                    String[] octets = testIp.split("\\.");
                                    if (octets != null) {
                                        for (int count = 0; count < octets.length; count++) {
                                            if (count == 0 || count == 3) {
                                                addressCode += octets[count];
                                            }
                                        }
                                    }
                                }
                                stringArrayList.add(deviceAccessCode + "\n" + addressCode);
                                stringArrayListTemp.add(testIp);
                            } else {
                                String addressCode = "";
                                if (testIp != null) {
                                    String[] octets = testIp.split("\\.");
                                    if (octets != null) {
                                        for (int count = 0; count < octets.length; count++) {
                                            if (count == 0 || count == 3) {
                                                addressCode += octets[count];
                                            }
                                        }
                                    }
                                }
                                stringArrayList.add("Hotspot : " + ssid + "\n" + addressCode);
                                stringArrayListTemp.add(testIp);
                            }
                            // The adapter gets a snapshot taken inside the lock, so appends by the
                            // other tasks afterwards never change a list the ListView is already
                            // showing.
                            final ArrayList<String> devices = new ArrayList<String>(stringArrayList);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayAdapter adapter = new ArrayAdapter<String>(context,
                                            android.R.layout.simple_list_item_1, android.R.id.text1, devices);
                                    listView.setAdapter(adapter);

                                }
                            });
                        }

                        }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Only a task whose range includes 254, the third one as runMultipleAsyncTasks
                // starts them, stops the animation and shows the rescan button; it does so right
                // after probing 254 and before probing 255.
                if (i == 254) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            animateImage.clearAnimation();
                            if (reScanButton != null) {
                                animateImage.setVisibility(View.GONE);
                                reScanButton.setVisibility(View.VISIBLE);
                                searchText.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            }
        }


        public String getAddressCode(String address) {
            String addressCode = "";
            if (address != null) {
                String[] octets = address.split("\\.");
                if (octets != null) {
                    for (int count = 0; count < octets.length; count++) {
                        if (count == 0 || count == 3) {
                            addressCode += octets[count];
                        }
                    }
                }
            }
            return addressCode;
        }

        /**
         * Returns the last three characters reversed, e.g. "abcdef" gives "fed"; strings of three
         * or fewer characters come back whole and reversed, so "ab" gives "ba". A null argument
         * throws NullPointerException.
         */
        public String getLastThree(String myString) {
            if (myString.length() > 3) {
                String nsubstring = myString.substring(myString.length() - 3);
                StringBuffer sb = new StringBuffer(nsubstring);
                return (sb.reverse()).toString();
            } else {
                StringBuffer sb = new StringBuffer(myString);

                return (sb.reverse()).toString();
            }

        }

        private void runMultipleAsyncTasks() {
            // The three tasks fill one device list together, so it is made once per scan.
            stringArrayList = new ArrayList<String>();
            stringArrayListTemp = new ArrayList<String>();
            // On API 14 and later, executeOnExecutor with THREAD_POOL_EXECUTOR lets the three
            // tasks run in parallel rather than one after another on the default serial executor;
            // older versions use plain execute.
            NetworkSniffTaskOne networkSniffTaskOne = new NetworkSniffTaskOne(MainActivity.this);
            if (isCurrentVersionIceCreamSandwichAndAbove()) {
                networkSniffTaskOne.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                networkSniffTaskOne.execute();
            }
            NetworkSniffTaskTwo networkSniffTaskTwo = new NetworkSniffTaskTwo(MainActivity.this);
            if (isCurrentVersionIceCreamSandwichAndAbove()) {
                networkSniffTaskTwo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                networkSniffTaskTwo.execute();
            }

            NetworkSniffTaskThree networkSniffTaskThree = new NetworkSniffTaskThree(MainActivity.this);
            if (isCurrentVersionIceCreamSandwichAndAbove()) {
                networkSniffTaskThree.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                networkSniffTaskThree.execute();
            }

        }

        private boolean isCurrentVersionIceCreamSandwichAndAbove() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        }

        /**
         * Walks every interface and its addresses looking for site-local ones, such as 10.x,
         * 172.16–31.x and 192.168.x. While sharing Wi-Fi, each match overwrites ip, so the last
         * match is returned with no newline; otherwise the first match on each interface is
         * appended with a newline, giving one line per such interface. Returns an empty string
         * when nothing matches, and appends an error line if the interfaces cannot be listed.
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
                            if (transferUtlilites.isSharingWiFi()) {
                                ip = inetAddress.getHostAddress();
                            } else {
                                ip += inetAddress.getHostAddress() + "\n";
                                break;
                            }

                        }

                    }

                }

            } catch (SocketException e) {
                e.printStackTrace();
                ip += "Something Wrong! " + e.toString() + "\n";
            }

            return ip;
        }

        private String getCurrentIpAddress() {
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

        /**
         * Answers one accepted connection with the device model text, then closes it; cnt is only
         * stored.
         */
        private class SocketServerReplyThread extends Thread {

            private Socket hostThreadSocket;
            int cnt;

            SocketServerReplyThread(Socket socket, int c) {
                hostThreadSocket = socket;
                cnt = c;
            }

            @Override
            public void run() {

                OutputStream outputStream;

                String msgReply = "Device Model : " + Build.MODEL;

                try {
                    outputStream = hostThreadSocket.getOutputStream();
                    PrintStream printStream = new PrintStream(outputStream);
                    printStream.print(msgReply);
                    // Closing the PrintStream closes the socket's output stream and with it the
                    // socket, so the close below finds the socket already closed.
                    printStream.close();

                    // The toast shows the whole accumulated message, including lines from earlier
                    // connections.
                    message += "replayed: " + msgReply + "\n";

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this,
                                    message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure the error is added to message but not toasted.
                    message += "Something wrong! " + e.toString() + "\n";
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });

                try {
                    if (hostThreadSocket != null) {
                        hostThreadSocket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        /**
         * Accepts connections on port 8080 until serverSocket is closed or fails. Each connection
         * updates clientAddress, posts a confirmation dialog to the UI thread and gets its own
         * reply thread; the loop goes straight back to accept() without waiting for the user's
         * answer.
         */
        private class SocketServerThread extends Thread {

            static final int SocketServerPORT = 8080;
            int count = 0;

            @Override
            public void run() {
                Socket socket = null;

                try {
                    // Binds on all local addresses; if the port is taken, the IOException is
                    // printed and the thread ends with no listener.
                    serverSocket = new ServerSocket(SocketServerPORT);
                    MainActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });

                    while (true) {
                        // Blocks until a peer connects; closing serverSocket from another thread
                        // makes this throw, which leaves the loop through the catch below.
                        socket = serverSocket.accept();
                        message += "#" + count + " from "
                                + socket.getInetAddress() + ":"
                                + socket.getPort() + "\n";
                        clientAddress = String.valueOf(socket.getInetAddress()).replace("/", "").trim();
                        // This request's own address and dialog: the next accept replaces the fields.
                        final String senderAddress = clientAddress;

                        builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("You Received Media files");
                        builder.setMessage("Are you sure accepting the media Content Received From? \n Device Id : " + getDeviceAccessCode(String.valueOf(socket.getInetAddress()).replace("/", "").trim()));
                        // Not cancelable, so the dialog stays until the user picks one of its
                        // buttons.
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "Yes, Accecpt",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        try {
                                            // Accepting stops this listener before ClientActivity
                                            // opens with the sender's address.
                                            if (serverSocket!=null){
                                                try {
                                                    serverSocket.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // onClick already runs on the UI thread, where
                                            // runOnUiThread runs the Runnable at once.
                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent(MainActivity.this, ClientActivity.class);
                                                    intent.putExtra("ipaddress",senderAddress);
                                                    startActivity(intent);
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                        builder.setNegativeButton(
                                "Denied",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                });

                        // A local copy, so the posted Runnable shows this request's dialog even if
                        // the next accept replaces builder first.
                        final AlertDialog.Builder requestBuilder = builder;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                requestBuilder.show();
                            }
                        });

                        MainActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });

                        // Started right away, so the peer gets the model reply and a closed socket
                        // before the user has answered the dialog.
                        SocketServerReplyThread socketServerReplyThread = new SocketServerReplyThread(
                                socket, count);
                       socketServerReplyThread.start();


                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stores the raw position, not a number of days: "Last 6 Months" is 9 and "Last 3
                // Years" is 12.
                timelimit = pos;
                Toast.makeText(parent.getContext(),
                        "Selected : " + parent.getItemAtPosition(pos).toString(), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        }

        // Access code built from the first and last octet of this device's address
        private String getDeviceAccessCode() {
            String deviceAccessCode = "";
            // One address: getIpAddress gives one line per interface.
            String ipAddress = getIpAddress().split("\n")[0];
            if (ipAddress != null) {
                String[] octets = ipAddress.split("\\.");
                if (octets != null) {
                    for (int count = 0; count < octets.length; count++) {
                        if (count == 0 || count == 3) {
                            deviceAccessCode += octets[count];
                        }
                    }
                }
            }
            return deviceAccessCode;
        }

        private String getDeviceAccessCode(String ipAddress){
            String deviceAccessCode = "";
            if (ipAddress != null) {
                String[] octets = ipAddress.split("\\.");
                if (octets != null) {
                    for (int count = 0; count < octets.length; count++) {
                        if (count == 0 || count == 3) {
                            deviceAccessCode += octets[count];
                        }
                    }
                }
            }
            return deviceAccessCode;
        }
    }
