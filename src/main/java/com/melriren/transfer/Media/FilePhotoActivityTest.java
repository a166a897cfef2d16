/*
 * Lists photo folders in a grid so the user can tick which ones to send, then hands the chosen
 * photos to ServerActivity. onCreate reads the extras and starts TestMainAsynctask, which fills
 * fileList1 with folder keys and filelistLocal with photo paths in the background. onPostExecute
 * turns the keys into unticked Model rows, attaches a FilePhotoCustomAdapter and shows the summed
 * size. Select and deselect rebuild the adapter with every row ticked or unticked. Next reads the
 * ticks from the adapter's static list, expands each ticked folder through
 * MainHistoryList.myMultimap, stores the rows in CustomAdapter.modelArrayList and opens
 * ServerActivity.
 */
package com.melriren.transfer.Media;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melriren.transfer.app.CustomAdapter;
import com.melriren.transfer.app.DialogHelperActivity;
import com.melriren.transfer.app.MainHistoryList;
import com.melriren.transfer.app.Model;
import com.melriren.transfer.app.R;
import com.melriren.transfer.app.ServerActivity;
import com.melriren.transfer.app.TransferUtlilites;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class FilePhotoActivityTest extends AppCompatActivity {
    private GridView gridView;
    private ListView listView;

    private String[] animallist = new String[]{"Lion", "Tiger", "Leopard", "Cat"};
    private ArrayList<Model> modelArrayList;
    private Button btnselect;
    private Button btndeselect;
    private Button btnnext;
    /**
     * Starts empty and is passed to every adapter this activity builds as its bitmaps list.
     */
    ArrayList<Bitmap> filelistLocalImage;
    private TransferUtlilites utlilites;
    /**
     * Static, so the formatted total from the last onPostExecute stays readable from other
     * classes.
     */
    public static String totalSizeImage="";
    /**
     * Paths of every photo in every listed folder; getTotalofFilesDetails sums their sizes.
     */
    List<String> filelistLocal;
    private TextView totalSizeText;
    /**
     * The same paths as filelistLocal, each prefixed with "image ".
     */
    List<String> fileList;
    /**
     * One folder key per grid cell; getModel turns each key into a Model row.
     */
    List<String> fileList1;
    static boolean valuemusic;
    static boolean valuevideo;
    boolean valuephoto;
    boolean valuewhatsapp;
    boolean valuedoc;
    // Transfer time limits, in minutes
    private long oneDay = 1440;
    private long fiveDays = 7200;
    private long tenDays = 14400;
    private long fifteenDays =21600;
    private long twentyDays = 28800;
    private long thirtyDays =43200;
    private long sixtyDays = 86400;
    private long nintyDays = 129600;
    private long sixMonths = 259200;
    private long oneYears =525600;
    private long twoyears =1051200;
    private long threeyears =1576800;
    /**
     * Default when the timelimit extra is missing, zero or above 12: 10512000 minutes, twenty
     * times oneYears.
     */
    public  long time = 10512000;
    private TransferUtlilites transferUtlilitesTextMain;
    private FilePhotoCustomAdapter customAdapter;
    /**
     * Static and replaced on every onCreate; each adapter built here also stores it in its own
     * static field.
     */
    public static ArrayList<String> filelistDateTime;

    byte[] art;
    Bitmap songImage;
    MediaMetadataRetriever metaRetriver;
    private DialogHelperActivity dialogHelperActivity;
    AlertDialog.Builder builder ;
    View view;
    /**
     * The full address from the "address" extra. getStringExtra returns null when the extra is
     * absent, which the Next handler checks.
     */
    private static String IpAddress = "";
    /**
     * Running byte sum that getTotalofFilesDetails adds to.
     */
    long totalLength = 0;
    final long MAXFILEAGE = 2678400000L;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_listview_test);


        fileList = new ArrayList<String>();
        fileList1 = new ArrayList<String>();
        filelistLocal = new ArrayList<String>();
        filelistLocalImage = new ArrayList<Bitmap>();
        // A new instance replaces the static list on each launch.
        filelistDateTime = new ArrayList<>();

        new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        transferUtlilitesTextMain = new TransferUtlilites(this);
        utlilites = new TransferUtlilites(this);


        // Flags read by key through TransferUtlilites.getFromSP; only valuephoto is read again,
        // inside the background task.
        valuemusic = utlilites.getFromSP("music");
        valuevideo = utlilites.getFromSP("video");
        valuephoto = utlilites.getFromSP("photo");
        valuewhatsapp = utlilites.getFromSP("whatsapp");
        valuedoc = utlilites.getFromSP("doc");

        Intent intent = getIntent();

        // A missing extra gives 0, which skips the switch. For example, 3 selects tenDays, 14400
        // minutes, which is 10 × 1440.
        int timeLimit = intent.getIntExtra("timelimit", 0);
        IpAddress = intent.getStringExtra("address");

        if (timeLimit>0) {

            switch (timeLimit) {
                case 1:
                    time = oneDay;
                    break;

                case 2:
                    time = fiveDays;
                    break;

                case 3:
                    time = tenDays;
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

                default:
            }
        }


        dialogHelperActivity = new DialogHelperActivity(FilePhotoActivityTest.this);
        // The dialog stays up until onPostExecute hides it, once the folder list is built.
        dialogHelperActivity.ShowProgressDialog("List loading....");

        gridView = (GridView) findViewById(R.id.lv1);
        // Tapping a cell only shows a hint; a folder is chosen through the checkbox inside its
        // cell.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(FilePhotoActivityTest.this, "Select your item to transfer", Toast.LENGTH_SHORT).show();
            }
        });
        listView = (ListView) findViewById(R.id.lv);
        // Only the grid is used; the list view from the layout stays hidden.
        listView.setVisibility(View.GONE);

        btnselect = (Button) findViewById(R.id.select);
        btndeselect = (Button) findViewById(R.id.deselect);

        btnnext = (Button) findViewById(R.id.next);
        totalSizeText = (TextView) findViewById(R.id.total_size);


        TestMainAsynctask testMainAsynctask = new TestMainAsynctask();
        testMainAsynctask.execute();

        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row is ticked, so the label shows the total folder count. Building the
                // adapter also replaces the static FilePhotoCustomAdapter.modelArrayListIMage,
                // which the Next handler reads.
                modelArrayList = getModel(true);
                customAdapter = new FilePhotoCustomAdapter(FilePhotoActivityTest.this, modelArrayList, filelistDateTime,filelistLocalImage,btnselect,gridView);
                gridView.setAdapter(customAdapter);
                btnselect.setText("Selected ("+modelArrayList.size()+")");
            }
        });

        btndeselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelArrayList = getModel(false);
                customAdapter = new FilePhotoCustomAdapter(FilePhotoActivityTest.this, modelArrayList, filelistDateTime, filelistLocalImage,btnselect,gridView);
                gridView.setAdapter(customAdapter);
            }
        });

        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String  deviceId ="";


                // Device id is built from the first and last parts of the IP address
                if (IpAddress != null) {
                    String[] ipAddressArray = IpAddress.split("\\.");
                    if (ipAddressArray != null) {
                        for (int i = 0; i < ipAddressArray.length; i++) {
                            if ((i == 0) || (i == 3)) {
                                deviceId += ipAddressArray[i];
                            }
                        }
                    }
                }


                builder = new AlertDialog.Builder(FilePhotoActivityTest.this);

                builder.setTitle("Send File Confirmation");
                // The dialog shows the shortened id, while the intent below carries the full
                // address.
                builder.setMessage("Are you sure want to transfer media To? \n Device Id : " + deviceId);
                // The dialog cannot be dismissed by back or an outside tap, so one of the two
                // buttons must be pressed.
                builder.setCancelable(false);

                builder.setPositiveButton(
                        "Yes, Transfer",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                try {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            boolean flag = false;
                                            // The ticks live in the adapter's static list, which
                                            // each checkbox click updates in place.
                                            int size =FilePhotoCustomAdapter.modelArrayListIMage.size();
                                            for (int i = 0; i < size; i++)
                                            {
                                                if(FilePhotoCustomAdapter.modelArrayListIMage.get(i).getSelected())
                                                {
                                                    flag=true;
                                                }
                                            }
                                            if (flag) {
                                                // ServerActivity sends the "image <path>" rows of
                                                // CustomAdapter.modelArrayList: the photos of the
                                                // ticked folders.
                                                ArrayList<Model> photos = new ArrayList<>();
                                                for (Model folder : FilePhotoCustomAdapter.modelArrayListIMage) {
                                                    if (folder.getSelected()) {
                                                        // Every path stored under a ticked folder's name
                                                        // becomes its own pre-ticked row, named in the
                                                        // "image <path>" form.
                                                        for (String photo : MainHistoryList.myMultimap.get(folder.getName())) {
                                                            Model model = new Model();
                                                            model.setSelected(true);
                                                            model.setName("image " + photo);
                                                            photos.add(model);
                                                        }
                                                    }
                                                }
                                                // The static list must be assigned before
                                                // startActivity, because the new activity reads it.
                                                CustomAdapter.modelArrayList = photos;
                                                Intent intent =new Intent(FilePhotoActivityTest.this,ServerActivity.class);
                                                // The intent carries the full IP address, not
                                                // deviceId.
                                                intent.putExtra("deviceaddress",IpAddress);
                                                startActivity(intent);

                                            }
                                            else {
                                                // When no folder is ticked, only this hint appears
                                                // and nothing is sent.
                                                Toast.makeText(FilePhotoActivityTest.this, "Select your item to transfer", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                        });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the dialog without sending anything.
                        dialog.cancel();
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.show();
                    }
                });


            }
        });

    }


    /**
     * Builds one Model per folder key in fileList1, all with the same selected flag; the list is
     * empty when the task found no folders.
     */
    private ArrayList<Model> getModel(boolean isSelect) {
        ArrayList<Model> list = new ArrayList<>();
        for (int i = 0; i < fileList1.size(); i++) {
            Model model = new Model();
            model.setSelected(isSelect);
            model.setName(fileList1.get(i));
            list.add(model);
        }
        return list;
    }
    /**
     * Returns the minutes elapsed from previous_date, in epoch milliseconds, until now. Integer
     * division truncates, so 90000 ms gives 1; a date in the future gives a negative value.
     */
    public long getTimeLimitOfTransfer(long previous_date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(previous_date);

        Calendar now = new GregorianCalendar();
        long instant1 = now.getTimeInMillis();
        long instant2 = calendar.getTimeInMillis();

        long difference = instant1 - instant2;

        long elapsedMinutes = difference / 60000;

        return elapsedMinutes;
    }
    /**
     * Formats bytes using 1024-based units with two decimals. The long is promoted to float before
     * dividing, so 1572864 gives "1.50 MB" and 512 gives "0.50 Kb". Anything below 1 MB, including
     * 0, is shown in Kb; sizes of 1 TB and above return "".
     */
    public static String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float kb = 1024.0f;
        float mb = kb * kb;
        float gb = mb * kb;
        float tb = gb * kb;

        if (size < mb)
            return df.format(size / kb) + " Kb";
        else if (size < gb)
            return df.format(size / mb) + " MB";
        else if (size < tb)
            return df.format(size / gb) + " GB";
        return "";
    }
    /**
     * File.length returns 0 for a path that does not exist, so a missing photo adds nothing to the
     * sum.
     */
    public Long getTotalofFilesDetails() {
        for (int i = 0; i < filelistLocal.size(); i++) {
            File file = new File(filelistLocal.get(i));
            long length = file.length();
            totalLength +=length;
        }
        return totalLength;
    }

    /**
     * doInBackground collects the folders off the UI thread; onPostExecute then builds the adapter
     * and the size line on the UI thread.
     */
    public class  TestMainAsynctask extends AsyncTask<String,Void,String> {

        ArrayList<String> fileNameList;
        long TotalLength =0;
        @Override
        protected String doInBackground(String... strings) {

                    if(valuephoto==true)
                    {
                        fileNameList = new ArrayList<>();
                    }


                    // A bean with an empty key is skipped. A key with no paths still gets a grid
                    // cell but adds nothing to the size.
                    for (MainHistoryList.DCLocalData bean: MainHistoryList.dcLocalDataPhoto) {
                        if (!bean.KeyLocal.isEmpty()) {
                            fileList1.add(bean.KeyLocal);
                            if ((bean.arrayListValue != null) && (bean.arrayListValue.size() > 0)) {
                                Log.i("", "tess File Name : " + bean.KeyLocal);
                                for (String value : bean.arrayListValue) {

                                    fileList.add("image " + value);
                                    filelistLocal.add(value);
                                    Log.i("", "tess File Path : " + value);
                                }
                            }
                        }
                    }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onPostExecute already runs on the UI thread, and the Runnable is posted
                    // here. No adapter is built when there are no rows.
                    modelArrayList = getModel(false);
                    if (modelArrayList.size()>0) {
                        customAdapter = new FilePhotoCustomAdapter(FilePhotoActivityTest.this, modelArrayList, filelistDateTime, filelistLocalImage,btnselect,gridView);
                    }
                }
            });


            // Sums the sizes of all the paths collected by doInBackground.
            TotalLength =getTotalofFilesDetails();
            // An empty adapter is not attached here.
            if (modelArrayList.size()>0) {
                gridView.setAdapter(customAdapter);
            }
            // Formatted with the activity's own formatter, so an empty folder list shows "0.00
            // Kb".
            totalSizeImage = getStringSizeLengthFile(TotalLength);
            totalSizeText.setText("Total Size :" + totalSizeImage);
            dialogHelperActivity.HideProgressDialog();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    private Bitmap getAlbumArt(String uri)
    {
        metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(uri);
        try {
            art = metaRetriver.getEmbeddedPicture();

            songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (Exception e) {
        }

        return songImage;
    }



}
