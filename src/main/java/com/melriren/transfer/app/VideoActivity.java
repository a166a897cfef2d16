/*
 * Shows the device's video entries in a grid with checkboxes and, after the user confirms, hands
 * the selected rows to ServerActivity. onCreateView copies the video lists from UrlHelper into
 * fileList, filelistLocal and filelistDateTime, turns fileList into Model rows with getModel, and
 * sums the on-disk sizes of filelistLocal for the "Total Size" label. The select and deselect
 * buttons rebuild every row and a new VideoCustomAdapter, so any per-row choices made earlier are
 * replaced. The next button opens a confirmation dialog; "Yes" publishes modelArrayList to
 * CustomAdapter.modelArrayList and starts ServerActivity only when at least one row is selected.
 */
package com.melriren.transfer.app;

import android.annotation.SuppressLint;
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
import android.support.annotation.Nullable;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class VideoActivity extends Fragment {
    View view;
    private Button btnselect, btndeselect, btnnext;
    List<String> fileList;
    List<String> filelistLocal;
    ArrayList<Bitmap> filelistLocalImage;
    /**
     * Static and recreated by each onCreateView; index i is the caption for row i of fileList,
     * which the adapter reads by position.
     */
    public static ArrayList<String> filelistDateTime;
    private String animallist[] = {"Lion", "Tiger", "Leopard", "Cat"};
    private ArrayList<Model> modelArrayList;
    private DialogHelperActivity dialogHelperActivity;
    static boolean valuemusic, valuevideo;
    private GridView lv;
    AlertDialog.Builder builder;
    private TextView totalSizeText;
    // time spans in minutes
    private long oneDay = 24 * 60;
    private long fiveDays = 24 * 60 * 5;
    private long tenDays = 24 * 60 * 10;
    private long fifteenDays = 24 * 60 * 15;
    private long twentyDays = 24 * 60 * 20;
    private long thirtyDays = 24 * 60 * 30;
    private long sixtyDays = 24 * 60 * 60;
    boolean valuedoc, valuewhatsapp, valuephoto;
    private long nintyDays = 24 * 60 * 90;
    private long sixMonths = 24 * 60 * 180;
    private long oneYears = 24 * 60 * 365;
    private long twoyears = 24 * 60 * 730;
    private long threeyears = 24 * 60 * 1095;
    /**
     * Cutoff in minutes for getAllShownVideoPath: 1440 * 730 * 10 = 10,512,000 minutes.
     */
    public long time = twoyears * 10;
    // 31 days in milliseconds
    final long MAXFILEAGE = 31L * 24 * 60 * 60 * 1000;
    private TransferUtlilites transferUtlilitesTextMain;
    List<String> fileListDoc = new ArrayList<>();
    List<String> fileListmusic = new ArrayList<>();
    List<String> fileListvideo = new ArrayList<>();
    List<String> fileListImage = new ArrayList<>();
    MediaMetadataRetriever metaRetriver;
    byte[] art;
    Bitmap songImage;
    private VideoCustomAdapter customAdapter;
    private TransferUtlilites utlilites;
    /**
     * Last formatted total, such as "1.50 MB", written each time the size label is refreshed.
     */
    public static String totalSizeVideo = "";
    /**
     * Static copy of the host activity's "address" intent extra; it is null when the extra is
     * absent, which the next button checks.
     */
    private static String IpAddress = "";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.test_listview, container, false);
        fileList = new ArrayList<>();
        filelistLocal = new ArrayList<>();
        filelistLocalImage = new ArrayList<>();
        filelistDateTime = new ArrayList<>();
        // The three lists must stay index-aligned: entry i of each describes the same video,
        // because the adapter pairs row i with filelistDateTime.get(i).
        fileList.addAll(UrlHelper.fileListVideo);
        filelistLocal.addAll(UrlHelper.filelistLocalVideo);
        filelistDateTime.addAll(UrlHelper.filelistDateTimeVideo);
        String BaseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        File downloadDir = new File(BaseDir);
        transferUtlilitesTextMain = new TransferUtlilites(getActivity());
        utlilites = new TransferUtlilites(getActivity());
        // getStringExtra gives null when the intent has no "address" extra.
        IpAddress = getActivity().getIntent().getStringExtra("address");
        dialogHelperActivity = new DialogHelperActivity(getContext());
        lv = (GridView) view.findViewById(R.id.lv);
        btnselect = (Button) view.findViewById(R.id.select);
        btndeselect = (Button) view.findViewById(R.id.deselect);
        btnnext = (Button) view.findViewById(R.id.next);
        totalSizeText = (TextView) view.findViewById(R.id.total_size);
        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All rows come back selected, and the new adapter replaces the old one along with
                // its static row list.
                modelArrayList = getModel(true);
                customAdapter = new VideoCustomAdapter(getActivity(), modelArrayList,filelistDateTime,filelistLocalImage);
                lv.setAdapter(customAdapter);
            }
        });

        btndeselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modelArrayList = getModel(false);
                customAdapter = new VideoCustomAdapter(getActivity(), modelArrayList,filelistDateTime,filelistLocalImage);
                lv.setAdapter(customAdapter);
            }
        });

        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              String deviceaddress = "";
                  if (IpAddress != null) {
                    String[] ip_ar = IpAddress.split("\\.");
                    if (ip_ar != null) {
                        deviceaddress = "";
                        // device id is built from the first and last octet
                        for (int i = 0; i < ip_ar.length; i++) {
                            if (i == 0 || i == 3) {
                                deviceaddress += ip_ar[i];
                            }
                        }
                    }
                }
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Send File Confirmation");
                builder.setMessage("Are you sure want to transfer media To? " + " \n Device Id : " + deviceaddress);
                builder.setCancelable(false);
                builder.setPositiveButton("Yes, Transfer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The dialog callback already runs on the UI thread, so the runnable
                            // executes at once.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean fileStatus = false;
                                    // This tab's rows are the ones ServerActivity sends.
                                    CustomAdapter.modelArrayList = modelArrayList;
                                    // Only whether any row is selected matters; an empty list
                                    // leaves fileStatus false and shows the toast.
                                    for (int i = 0, l = CustomAdapter.modelArrayList.size(); i < l; i++) {
                                        if (CustomAdapter.modelArrayList.get(i).getSelected()) {
                                            fileStatus = true;
                                        }
                                    }
                                    if (fileStatus) {
                                        Intent intent = new Intent(getActivity(), ServerActivity.class);
                                        // The full address is passed on, not the shortened device
                                        // id shown in the dialog.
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
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.show();
                    }
                });
            }
        });
        // Starts with nothing selected. The adapter is set only for a non-empty list. The size text
        // is set either way, and zero shows "0.00 Kb".
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                modelArrayList = getModel(false);
                if (modelArrayList.size() > 0) {
                    customAdapter = new VideoCustomAdapter(getActivity(), modelArrayList,filelistDateTime,filelistLocalImage);
                }
                // Counts every listed file, whether selected or not.
                long totalsize = getTotalofFilesDetails();
                if (modelArrayList.size() > 0) {
                    lv.setAdapter(customAdapter);
                }
                totalSizeVideo=getStringSizeLengthFile(totalsize);
                totalSizeText.setText("Total Size :" + totalSizeVideo);
            }
        });
            return view;
    }


    //get model details video from arraylist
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
     * Picks the largest unit below which the size falls, using powers of 1024: 1,572,864 bytes is
     * not below 1,048,576 but is below 1,073,741,824, so it prints 1572864 / 1048576 = "1.50 MB".
     * Zero gives "0.00 Kb", and sizes of 1024^4 bytes or more give "".
     */
    public static String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMo = sizeKb * sizeKb;
        float sizeGo = sizeMo * sizeKb;
        float sizeTerra = sizeGo * sizeKb;


        if (size < sizeMo)
            return df.format(size / sizeKb) + " Kb";
        else if (size < sizeGo)
            return df.format(size / sizeMo) + " MB";
        else if (size < sizeTerra)
            return df.format(size / sizeGo) + " GB";

        return "";
    }

    /**
     * Builds all rows as selected on the main thread through runOnUiThread, while the file sizes,
     * which read storage, are summed on the worker thread. onPostExecute then attaches the
     * adapter, updates the size label and hides dialogHelperActivity's progress dialog.
     */
    public class TestMainAsynctask extends AsyncTask<String, Void, String> {

        /**
         * Total computed in doInBackground and read in onPostExecute.
         */
        long TotalLength = 0;

        @Override
        protected String doInBackground(String... params) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    modelArrayList = getModel(true);
                    if (modelArrayList.size() > 0) {
                        customAdapter = new VideoCustomAdapter(getContext(), modelArrayList, filelistDateTime, filelistLocalImage);
                    }
                }
            });
            TotalLength = getTotalofFilesDetails();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (modelArrayList.size() > 0) {
                lv.setAdapter(customAdapter);
            }
            totalSizeVideo = getStringSizeLengthFile(TotalLength);
            totalSizeText.setText("Total Size :" + totalSizeVideo);
            dialogHelperActivity.HideProgressDialog();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * The total of the last call; each call sums the file sizes from zero.
     */
    long totalLength = 0;

    //total of all files length
    public Long getTotalofFilesDetails() {
        totalLength = 0;
        for (int i = 0; i < filelistLocal.size(); i++) {
            File f = new File(filelistLocal.get(i));
            long length = f.length();
            totalLength += length;
        }
        return totalLength;
    }

    // minutes elapsed since the given time
    public long getTimeLimitOfTransfer(long fileModified) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fileModified);

        Calendar now = new GregorianCalendar();

        long diff = (now.getTimeInMillis() - calendar.getTimeInMillis());

        // Integer division truncates: a file modified 90 seconds ago gives 90000 / 60000 = 1. A
        // future timestamp gives a negative value.
        return diff / (60 * 1000);
    }

    /**
     * Queries MediaStore for external videos, newest DATE_TAKEN first, and appends each one
     * younger than time minutes to fileList, filelistLocal and filelistDateTime together so their
     * indexes stay aligned. The results are kept in those fields.
     */
    private ArrayList<String> getAllShownVideoPath(Activity activity) {
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        while (cursor.moveToNext()) {

            String absoluteVideomp4Path = cursor.getString(column_index_data);
            File file = new File(absoluteVideomp4Path);
            long fileModified = file.lastModified();
            String fileSize = getStringSizeLengthFile(file.length());
            Date lastModDate = new Date(file.lastModified());
            // "M" leaves the month unpadded and "hh" is a 12-hour clock with no AM/PM marker.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy hh:mm");// Set your date format

            String dateModified = sdf.format(lastModDate);// Get Time
            long elapsedMinutes = getTimeLimitOfTransfer(fileModified);
            if (elapsedMinutes < time) {
                // The "video " prefix is the type that VideoCustomAdapter splits off to decide
                // whether to load a thumbnail.
                fileList.add("video" + " " + absoluteVideomp4Path);
                filelistLocal.add(absoluteVideomp4Path);
                filelistDateTime.add(dateModified + " " + fileSize);
            }
        }
        return listOfAllImages;
    }

    /**
     * Any failure while reading or decoding the embedded picture is swallowed, leaving the
     * songImage field as it was, so the result may be the bitmap decoded for an earlier file or
     * null.
     */
    private Bitmap getAlbumArt(String filePath) {
        metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(filePath);
        try {
            art = metaRetriver.getEmbeddedPicture();
            songImage = BitmapFactory
                    .decodeByteArray(art, 0, art.length);
        } catch (Exception e) {
        }
        return songImage;
    }
}
