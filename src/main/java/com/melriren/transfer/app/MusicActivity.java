/*
 * Shows the music files as a selectable grid and hands the chosen ones to ServerActivity for
 * sending. onCreateView copies the file names, local paths and date-and-size labels from
 * UrlHelper's static lists. It builds one Model per name, wraps the rows in a MusicCustomAdapter
 * and shows the total byte size of the local paths. Select and Deselect rebuild every row as
 * checked or unchecked. Next asks for confirmation and, if at least one row is selected, publishes
 * the rows through CustomAdapter.modelArrayList and starts ServerActivity with the address from
 * the host Activity's intent.
 */
package com.melriren.transfer.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.melriren.transfer.Media.UrlHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The static fields totalSizeMusic, valuemusic, valuevideo, IpAddress and filelistDateTime are
 * shared by all instances, so each instance that creates its view overwrites what an earlier one
 * stored there.
 */
public class MusicActivity extends Fragment {

    View view;
    private Button btnselect, btndeselect, btnnext;

    /**
     * One Model per fileList entry, in the same order. The adapter flips the selected flag on
     * these same Model objects, so picks made in the grid are visible here when Next reads the
     * list.
     */
    private ArrayList<Model> modelArrayList;
    MediaMetadataRetriever metaRetriver;
    byte[] art;
    Bitmap songImage;

    public static String totalSizeMusic = "";

    static boolean valuemusic, valuevideo;
    boolean valuedoc, valuephoto, valuewhatsapp;

    List<String> fileListDoc = new ArrayList<>();
    List<String> fileListmusic = new ArrayList<>();
    List<String> fileListvideo = new ArrayList<>();
    List<String> fileListImage = new ArrayList<>();

    private String animallist[] = {"Lion", "Tiger", "Leopard", "Cat"};

    private MusicCustomAdapter customAdapter;
    private TextView totalSizeText;

    private GridView lv;

    private DialogHelperActivity dialogHelperActivity;
    private TransferUtlilites utlilites, transferUtlilitesTextMain;
    /**
     * Taken from the host intent's "address" extra; it is null when the extra is absent, and then
     * the device id shown in the dialog stays empty.
     */
    private static String IpAddress = "";
    AlertDialog.Builder builder;
    /**
     * Label for each row, kept in step with fileList; the adapter reads it by row position, so it
     * needs at least as many entries as there are rows.
     */
    public static ArrayList<String> filelistDateTime;


    // Durations in minutes
    private long oneDay = 1440, fiveDays = 1440 * 5, tenDays = 1440 * 10, fifteenDays = 1440 * 15, twentyDays = 1440 * 20, thirtyDays = 1440 * 30, sixtyDays = 1440 * 60, nintyDays = 1440 * 90, sixMonths = 1440 * 180, oneYears = 1440 * 365, twoyears = 1440 * 730, threeyears = 1440 * 1095;

    /**
     * Age limit in minutes used by getAllShownMusicPath: 525,600 × 20 = 10,512,000 minutes, about
     * twenty years, so almost every file passes the filter.
     */
    public long time = oneYears * 20;

    final long MAXFILEAGE = 31 * 24 * 60 * 60 * 1000L;

    public MusicActivity() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * The adapter splits each fileList name at its first space into a type and a path;
     * filelistLocal holds the paths whose sizes are summed, and filelistLocalImage is passed to
     * every adapter.
     */
    List<String> fileList, filelistLocal;
    ArrayList<Bitmap> filelistLocalImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.test_listview, container, false);

        // Fresh lists on each view creation, so a recreated view does not append to the entries of
        // the previous one.
        fileList = new ArrayList<>();
        filelistLocal = new ArrayList<>();
        filelistLocalImage = new ArrayList<>();
        filelistDateTime = new ArrayList<>();

        // The entries are copied into new lists, so later changes here leave UrlHelper's lists
        // untouched.
        fileList.addAll(UrlHelper.fileListMusic);
        filelistLocal.addAll(UrlHelper.filelistLocalMusic);
        filelistDateTime.addAll(UrlHelper.filelistDateTimeMusic);


        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

        transferUtlilitesTextMain = new TransferUtlilites(getActivity());
        utlilites = new TransferUtlilites(getActivity());
        Intent intent = getActivity().getIntent();
        IpAddress = intent.getStringExtra("address");
        dialogHelperActivity = new DialogHelperActivity(getContext());
        lv = (GridView) view.findViewById(R.id.lv);
        btnselect = (Button) view.findViewById(R.id.select);
        btndeselect = (Button) view.findViewById(R.id.deselect);
        btnnext = (Button) view.findViewById(R.id.next);
        totalSizeText = (TextView) view.findViewById(R.id.total_size);

        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replaces every row with a new checked Model and a new adapter, so any single-row
                // picks made earlier are discarded.
                modelArrayList = getModel(true);
                customAdapter = new MusicCustomAdapter(getActivity(), modelArrayList, filelistDateTime, filelistLocalImage);
                lv.setAdapter(customAdapter);
            }
        });
        btndeselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rebuild with every row unchecked.
                modelArrayList = getModel(false);
                customAdapter = new MusicCustomAdapter(getActivity(), modelArrayList, filelistDateTime, filelistLocalImage);
                lv.setAdapter(customAdapter);
            }
        });
        btnnext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String deviceId = "";
                if (IpAddress != null) {
                    String ips[] = IpAddress.split("\\.");
                    if (ips != null)
                        for (int a = 0; a < ips.length; a++) {
                            if (a == 0 || a == 3)
                                deviceId = deviceId + ips[a];
                        }
                }

                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Send File Confirmation");
                builder.setMessage("Are you sure want to transfer media To? \n Device Id : " + deviceId);
                // With cancelable off, back and outside touches do not close the dialog; only Yes
                // or No do.
                builder.setCancelable(false);
                builder.setPositiveButton("Yes, Transfer", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    // This tab's rows are handed on to ServerActivity, which
                                    // sends CustomAdapter.modelArrayList. The transfer starts only
                                    // if some row is selected; otherwise a toast shows.
                                    CustomAdapter.modelArrayList = modelArrayList;
                                    int total_selected = CustomAdapter.modelArrayList.size();
                                    boolean value = false;
                                    for (int i = 0; i < total_selected; i++) {


                                        if (CustomAdapter.modelArrayList.get(i).getSelected()) {
                                            value = true;
                                        }
                                    }

                                    if (value) {
                                        Intent intent = new Intent(getActivity(), ServerActivity.class);
                                        // ServerActivity gets the full address under
                                        // "deviceaddress", not the shortened device id shown in
                                        // the dialog.
                                        intent.putExtra("deviceaddress", IpAddress);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(getActivity(), "Select your item to transfer", Toast.LENGTH_SHORT).show();
                                    }


                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });


                // A click handler already runs on the UI thread, and there runOnUiThread runs the
                // runnable at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.show();

                    }
                });

            }
        });


        // onCreateView runs on the UI thread, so runOnUiThread runs this at once and the grid and
        // size text are filled before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The first list shows every row unchecked.
                modelArrayList = getModel(false);
                // The adapter is set only for a non-empty list.
                if (modelArrayList.size() > 0)
                    customAdapter = new MusicCustomAdapter(getActivity(), modelArrayList, filelistDateTime, filelistLocalImage);

                long size = getTotalofFilesDetails();


                if (modelArrayList.size() > 0)
                    lv.setAdapter(customAdapter);

                // For example 5,242,880 bytes shows as "Total Size :5.00 MB".
                totalSizeMusic = getStringSizeLengthFile(size);
                totalSizeText.setText("Total Size :" + totalSizeMusic);


            }
        });


        return view;
    }

    /**
     * Every Model gets the same selected flag and the name at the same index in fileList, so row i
     * matches label i in filelistDateTime. An empty fileList gives an empty list.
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
     * Running sum for getTotalofFilesDetails, which resets it to zero before each pass so repeated
     * calls do not add up.
     */
    long totalLength = 0;

    /**
     * Picks the largest unit the size reaches and divides as float, rounding to two decimals: 1536
     * bytes gives "1.50 Kb" and 3,221,225,472 gives "3.00 GB". Anything under 1 MB uses Kb, so 0
     * gives "0.00 Kb"; 1 TB or more matches no branch and gives an empty string.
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
     * Adds File.length for each path in filelistLocal. File.length gives 0 for a path that does
     * not exist, so such a path adds nothing. Each call touches the file system once per path.
     */
    public Long getTotalofFilesDetails() {

        totalLength = 0;

        for (int i = 0; i < filelistLocal.size(); i++) {

            File file = new File(filelistLocal.get(i));
            long size = file.length();
            totalLength = totalLength + size;

        }
        return totalLength;
    }


    // Minutes elapsed since the given time
    public long getTimeLimitOfTransfer(long fileLastModifiedTime) {

        // Integer division truncates: a time 90 seconds ago gives 1 and one 59 seconds ago gives
        // 0, while a time in the future gives a negative count.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fileLastModifiedTime);

        Calendar now = new GregorianCalendar();
        long currentTime = now.getTimeInMillis();
        long fileModifiedTime = calendar.getTimeInMillis();

        long elapsedTime = (currentTime - fileModifiedTime) / (60 * 1000);

        return elapsedTime;
    }


    /**
     * Queries MediaStore audio, newest added first. For each file younger than time minutes it
     * appends "music <path>" to fileList, the path to filelistLocal, and the modified time
     * (12-hour "M-dd-yyyy hh:mm" with no AM or PM) plus the size text to filelistDateTime, keeping
     * all three lists in step.
     */
    private ArrayList<String> getAllShownMusicPath(Activity activity) {
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, "date_added DESC");

        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        int musicFolder = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        while (cursor.moveToNext()) {
            String absolutePathOfImage = cursor.getString(dataColumn);
            File file = new File(absolutePathOfImage);
            long fileModified = file.lastModified();
            String fileSize = getStringSizeLengthFile(file.length());
            Date lastModDate = new Date(file.lastModified());
            DateFormat formatter = new SimpleDateFormat("M-dd-yyyy hh:mm");
            String date_modify = formatter.format(lastModDate);
            long elapsedMinutes = getTimeLimitOfTransfer(fileModified);


            // A file with a future modification time gets a negative age and also passes.
            if (elapsedMinutes < time) {
                fileList.add("music " + absolutePathOfImage);
                filelistLocal.add(absolutePathOfImage);
                filelistDateTime.add(date_modify + " " + fileSize);

            }


        }
        return listOfAllImages;
    }


    /**
     * Reads the picture embedded in the audio file and decodes it into the songImage field, which
     * is returned. If there is no picture, the decode throws, the exception is swallowed and
     * songImage is returned as it stands.
     */
    private Bitmap getAlbumArt(String imageUrl) {
        metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(imageUrl);

        try {

            art = metaRetriver.getEmbeddedPicture();
            songImage = BitmapFactory.decodeByteArray(art, 0, art.length);

        } catch (Exception e) {


        }


        return songImage;
    }


    /**
     * Rebuilds the grid with every row checked. The model and adapter are built in a runnable
     * posted to the UI thread, while the file sizes are summed on the worker thread. onPostExecute
     * then attaches the adapter if there are rows, shows the total and hides
     * dialogHelperActivity's progress dialog.
     */
    public class TestMainAsynctask extends AsyncTask<String, Void, String> {
        long TotalLength = 0;

        @Override
        protected String doInBackground(String... params) {


            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    modelArrayList = getModel(true);
                    if (modelArrayList.size() > 0)
                        customAdapter = new MusicCustomAdapter(getContext(), modelArrayList, filelistDateTime, filelistLocalImage);
                }
            });


            TotalLength = getTotalofFilesDetails();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (modelArrayList.size() > 0)
                lv.setAdapter(customAdapter);
            totalSizeMusic = getStringSizeLengthFile(TotalLength);
            totalSizeText.setText("Total Size :" + totalSizeMusic);
            dialogHelperActivity.HideProgressDialog();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);


        }
    }


}
