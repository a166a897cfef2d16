/*
 * Lists the photo paths stored in MainHistoryList.dcLocalDataPhoto as a grid of selectable rows
 * and starts ServerActivity to send them. onCreate reads the media-type flags from
 * TransferUtlilites, turns the "timelimit" intent extra into an age window, shows a progress
 * dialog and starts TestMainAsynctask. The task fills the parallel name, path and size lists in
 * the background. Then, on the UI thread, it selects every row, shows the grid and total size, and
 * hides the dialog. The select and deselect buttons rebuild the rows with one flag, and the next
 * button confirms and starts ServerActivity if any row in CustomAdapter.modelArrayList is
 * selected.
 */
package com.melriren.transfer.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class PhotoActivityTest extends AppCompatActivity {
    byte[] art;
    List<String> fileList;
    List<String> filelistLocal;
    ArrayList<Bitmap> filelistLocalImage;
    /**
     * Public and static, so every instance shares it; onCreate replaces it, and each entry is the
     * size text of the file at the same position in filelistLocal.
     */
    public static ArrayList<String> filelistDateTime;
    boolean valuedoc;
    boolean valuephoto;
    boolean valuewhatsapp;
    View view;
    AlertDialog.Builder builder;
    Bitmap songImage;
    static boolean valuemusic;
    static boolean valuevideo;
    private Button btndeselect;
    private Button btnselect;
    MediaMetadataRetriever metaRetriver;
    private String[] animallist = {"Lion", "Tiger", "Leopard", "Cat"};
    private GridView lv;
    private ArrayList<Model> modelArrayList;
    private ImageCustomAdapter customAdapter;
    private TransferUtlilites transferUtlilitesTextMain;
    private TransferUtlilites utlilites;
    private DialogHelperActivity dialogHelperActivity;
    private Button btnnext;
    // Age limits in minutes
    private long oneDay = 1440;
    private long fiveDays = 7200;
    private long tenDays = 14400;
    private long fifteenDays = 21600;
    private long twentyDays = 28800;
    private long thirtyDays = 43200;
    private long sixtyDays = 60 * 1440;
    private long nintyDays = 90 * 1440;
    private long sixMonths = 180 * 1440;
    private long oneYears = 1440 * 365;
    private long twoyears = 2 * 1440 * 365;
    private long threeyears = 3 * 1440 * 365;
    /**
     * Default of 20 years in minutes (10,512,000), left in place when the "timelimit" extra is
     * missing or outside 1 to 12.
     */
    public long time = oneYears * 20;
    private static String IpAddress = "";
    private TextView totalSizeText;
    public static String totalSizeImage = "";
    /**
     * Running sum that getTotalofFilesDetails adds onto.
     */
    long totalLength = 0;
    /**
     * 31 days in milliseconds; the long literal keeps 2,678,400,000 from overflowing int
     * arithmetic.
     */
    final long MAXFILEAGE = 31L * 24 * 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_listview);

        fileList = new ArrayList<>();
        filelistLocal = new ArrayList<>();
        filelistLocalImage = new ArrayList<>();
        filelistDateTime = new ArrayList<>();

        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        transferUtlilitesTextMain = new TransferUtlilites(this);
        utlilites = new TransferUtlilites(this);
        // Each flag is read from TransferUtlilites by key; only valuephoto is consulted again in
        // this class, in doInBackground.
        valuemusic = utlilites.getFromSP("music");
        valuevideo = utlilites.getFromSP("video");
        valuephoto = utlilites.getFromSP("photo");
        valuewhatsapp = utlilites.getFromSP("whatsapp");
        valuedoc = utlilites.getFromSP("doc");


        // 0 is the default when the extra is absent, and it matches no case below.
        int timeLimitOfTransfer = getIntent().getIntExtra("timelimit", 0);
        IpAddress = getIntent().getStringExtra("address");
        // Maps codes 1 to 12 to windows from one day up to three years; for example, 7 gives 60 ×
        // 1440 = 86,400 minutes.
        switch (timeLimitOfTransfer) {
            case 1:
                time = oneDay;
                break;
            case 2:
                time = fiveDays;
                break;


            case 3:
                time = tenDays
                ;
                break;
            case 4:
                time = fifteenDays;
                break;
            case 5:
                time = twentyDays;
                break;
            case 6:
                time = thirtyDays;
                break;
            case 7:
                time = sixtyDays;
                break;
            case 8:
                time = nintyDays;
                break;
            case 9:
                time = sixMonths;
                break;
            case 10:
                time = oneYears;
                break;
            case 11:
                time = twoyears;
                break;
            case 12:
                time = threeyears;
                break;
        }

        dialogHelperActivity = new DialogHelperActivity(PhotoActivityTest.this);
        // Shown before the task starts; onPostExecute hides it once the list is ready.
        dialogHelperActivity.ShowProgressDialog("List loading....");
        lv = findViewById(R.id.lv);
        btnselect = findViewById(R.id.select);
        btndeselect = findViewById(R.id.deselect);
        btnnext = findViewById(R.id.next);
        totalSizeText = findViewById(R.id.total_size);
        // The grid stays empty until the task's onPostExecute sets the adapter.
        new TestMainAsynctask().execute();

        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all: every row is flagged and a new adapter is set over the current
                // lists.
                modelArrayList = getModel(true);
                customAdapter = new ImageCustomAdapter(PhotoActivityTest.this, modelArrayList, filelistDateTime, filelistLocalImage);
                lv.setAdapter(customAdapter);
            }

        });

        btndeselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselect-all: the same rebuild with every flag false.
                modelArrayList = getModel(false);
                customAdapter = new ImageCustomAdapter(PhotoActivityTest.this, modelArrayList, filelistDateTime, filelistLocalImage);
                lv.setAdapter(customAdapter);
            }
        });

        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Device id is built from the first and last parts of the address
                String deviceId = "";
                if (IpAddress != null) {
                    // The dot is escaped because split takes a regular expression; an address
                    // A.B.C.D gives an id of A followed by D.
                    String[] splits = IpAddress.split("\\.");
                    if (splits != null)
                        for (int i = 0; i < splits.length; i++) {
                            if (i == 0 || i == 3) {
                                deviceId += splits[i];
                            }
                        }
                }

                builder = new AlertDialog.Builder(PhotoActivityTest.this);
                builder.setTitle("Send File Confirmation");
                builder.setMessage("Are you sure want to transfer media To? " + "\n" + " Device Id : " + deviceId);
                // Cannot be dismissed by back or outside taps, only by its buttons.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes, Transfer",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The click already runs on the UI thread, so runOnUiThread runs
                                // the Runnable immediately, and anything it throws is caught and
                                // printed here.
                                try {
                                    PhotoActivityTest.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean itemselect = false;
                                            // Checks the rows held in the static
                                            // CustomAdapter.modelArrayList, not this screen's
                                            // modelArrayList; one selected row is enough.
                                            for (int i = 0; i < CustomAdapter.modelArrayList.size(); i++) {
                                                if (CustomAdapter.modelArrayList.get(i).getSelected()) {
                                                    itemselect = true;
                                                }
                                            }
                                            if (itemselect) {
                                                Intent intent = new Intent(PhotoActivityTest.this, ServerActivity.class);
                                                // ServerActivity gets the address under the
                                                // "deviceaddress" key.
                                                intent.putExtra("deviceaddress", IpAddress);
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(PhotoActivityTest.this, "Select your item to transfer", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // Runs at once, since the click handler is already on the UI thread.
                PhotoActivityTest.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.show();
                    }
                });


            }
        });

    }


    /**
     * Fills the lists in doInBackground off the UI thread. AsyncTask runs onPostExecute on the UI
     * thread only after doInBackground returns, so the grid is built from the finished lists.
     */
    public class TestMainAsynctask extends AsyncTask<String, Void, String> {
        ArrayList<String> fileNameList;
        long TotalLength = 0;

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Already on the UI thread, so this runs immediately and customAdapter is set before
            // setAdapter below. With no entries neither step happens, and the total reads 0.00 Kb.
            PhotoActivityTest.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    modelArrayList = getModel(true);
                    if (modelArrayList.size() > 0) {
                        customAdapter = new ImageCustomAdapter(PhotoActivityTest.this, modelArrayList, filelistDateTime, filelistLocalImage);
                    }
                }
            });

            TotalLength = getTotalofFilesDetails();
            if (modelArrayList.size() > 0) {
                lv.setAdapter(customAdapter);
            }
            totalSizeImage = getStringSizeLengthFile(TotalLength);
            totalSizeText.setText("Total Size :" + totalSizeImage);
            dialogHelperActivity.HideProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected String doInBackground(String... strings) {
            if (valuephoto) {

                fileNameList = new ArrayList<>();
            }

            //local storage files
            for (MainHistoryList.DCLocalData dcLocalData : MainHistoryList.dcLocalDataPhoto) {
                // An entry is used only if its key is non-empty and its value list is non-null and
                // non-empty.
                if (!dcLocalData.KeyLocal.isEmpty() && dcLocalData.arrayListValue != null && dcLocalData.arrayListValue.size() > 0) {
                    Log.d("FilePhotoActivityTest", "muru File Name : " + dcLocalData.KeyLocal);
                    for (String name : dcLocalData.arrayListValue) {
                        // All three lists get one entry per path in the same step, keeping their
                        // positions matched. The display name gets the "image " prefix, and the
                        // third list holds only the size text, e.g. "1.50 Kb" for 1536 bytes.
                        fileList.add("image " + name);
                        filelistLocal.add(name);
                        filelistDateTime.add(getStringSizeLengthFile(new File(name).length()));
                        Log.d("FilePhotoActivityTest", "muru File Path : " + name);
                    }
                }
            }

            return null;
        }
    }

    /**
     * One Model per fileList entry, named by its display string and given the same selected flag.
     */
    private ArrayList<Model> getModel(boolean isSelect) {
        ArrayList<Model> list = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) { 
            Model model = new Model();
            model.setSelected(isSelect);
            model.setName(fileList.get(i));
            list.add(model);
        }
        return list;
    }

    /**
     * Divides by the largest binary unit the size is below. Under 1,048,576 bytes it reports Kb
     * (2048 → "2.00 Kb"), under 1024³ it reports MB (3,145,728 → "3.00 MB"), and under 1024⁴ it
     * reports GB. Anything from 1024⁴ bytes up yields an empty string.
     */
    public static String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        if (size < sizeMb)
            return df.format(size / sizeKb) + " Kb";
        else if (size < sizeGb)
            return df.format(size / sizeMb) + " MB";
        else if (size < sizeTerra)
            return df.format(size / sizeGb) + " GB";

        return "";
    }


    /**
     * Adds File.length() of each local path, 0 for a missing file, onto the current value of the
     * totalLength field, which is not reset here, and returns that field.
     */
    public Long getTotalofFilesDetails() {
        for (int i = 0; i < filelistLocal.size(); i++) {
            File file = new File(filelistLocal.get(i));
            long length = file.length();
            totalLength += length;
        }
        return totalLength;
    }

    // Returns the age of the given timestamp in minutes
    public long getTimeLimitOfTransfer(long start) {


        // Age in whole minutes: the millisecond gap is divided by 60,000 and truncated, so 150
        // seconds gives 2 and a future time gives a negative value.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(start);

        Calendar nowCalendar = new GregorianCalendar();
        long now = nowCalendar.getTimeInMillis();
        long then = startCalendar.getTimeInMillis();
        long diff = (now - then) / (60 * 1000);
        return diff;

    }

    /**
     * Decodes a file's embedded picture into a Bitmap. A setDataSource failure propagates, while a
     * missing picture makes the decode step throw; that exception is swallowed, so the previous
     * songImage is returned.
     */
    private Bitmap getAlbumArt(String path) {
        metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(path);
        try {
            art = metaRetriver.getEmbeddedPicture();
            songImage = BitmapFactory
                    .decodeByteArray(art, 0, art.length);
        } catch (Exception ignored) {

        }
        return songImage;
    }

}
