/*
 * Shows the photo entries already gathered in UrlHelper as a grid of selectable rows and passes
 * the chosen rows on for sending. onCreateView copies UrlHelper's display names, local paths and
 * date/size texts into this fragment's lists. It then builds one Model per display name with
 * nothing selected and shows the summed size of the local files. The select and deselect buttons
 * rebuild every Model with a single flag and set a new adapter. The next button asks for
 * confirmation, publishes the rows through the static CustomAdapter.modelArrayList, and starts
 * ServerActivity with the address from the host activity's intent, but only when at least one row
 * is selected.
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
import android.util.Log;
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

public class PhotoActivity extends Fragment {
    /**
     * Public and static, so every instance and any other class reading it share one list;
     * onCreateView replaces it with a fresh list each time a view is built.
     */
    public static ArrayList<String> filelistDateTime = null;
    byte[] art;
    List<String> fileList;
    List<String> filelistLocal;
    ArrayList<Bitmap> filelistLocalImage;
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
    /**
     * Each window is a number of days times 1440 minutes, e.g. 5 × 1440 = 7200.
     */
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
     * Default window of 20 × 525,600 = 10,512,000 minutes; getAllShownImagesPath keeps only files
     * younger than this.
     */
    public long time = oneYears * 20;
    /**
     * Static, so the address read by the latest onCreateView is the one every instance's
     * confirmation dialog and ServerActivity intent use.
     */
    private static String IpAddress = "";
    private TextView totalSizeText;
    public static String totalSizeImage = "";
    List<String> fileListDoc = new ArrayList<>();
    List<String> fileListmusic = new ArrayList<>();
    List<String> fileListvideo = new ArrayList<>();
    List<String> fileListImage = new ArrayList<>();
    /**
     * Running sum written by getTotalofFilesDetails, which zeroes it before each pass.
     */
    long totalLength = 0;
    /**
     * 31 days in milliseconds; the 31L keeps the product in long arithmetic, since 2,678,400,000
     * would overflow an int.
     */
    final long MAXFILEAGE = 31L * 24 * 60 * 60 * 1000;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated without attaching, because the fragment host adds the returned view itself.
        view = inflater.inflate(R.layout.test_listview, container, false);

        fileList = new ArrayList<>();
        filelistLocal = new ArrayList<>();
        filelistLocalImage = new ArrayList<>();
        filelistDateTime = new ArrayList<>();

        // addAll copies the entries into the new lists, so later additions here leave UrlHelper's
        // lists unchanged.
        fileList.addAll(UrlHelper.fileListPhoto);
        filelistLocal.addAll(UrlHelper.filelistLocalPhoto);
        filelistDateTime.addAll(UrlHelper.filelistDateTimePhoto);

        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        transferUtlilitesTextMain = new TransferUtlilites(getActivity());
        utlilites = new TransferUtlilites(getActivity());
        // May be null when the intent has no "address" extra; the next button checks for that
        // before splitting.
        IpAddress = getActivity().getIntent().getStringExtra("address");

        dialogHelperActivity = new DialogHelperActivity(getContext());
        lv = view.findViewById(R.id.lv);
        btnselect = view.findViewById(R.id.select);
        btndeselect = view.findViewById(R.id.deselect);
        btnnext = view.findViewById(R.id.next);
        totalSizeText = view.findViewById(R.id.total_size);

        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all refreshes the grid by rebuilding every Model with the flag true and
                // setting a new adapter over the current date/size texts and bitmaps.
                modelArrayList = getModel(true);
                customAdapter = new ImageCustomAdapter(getActivity(), modelArrayList, filelistDateTime, filelistLocalImage);
                lv.setAdapter(customAdapter);
            }

        });

        btndeselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rebuild as select-all, but with every flag false.
                modelArrayList = getModel(false);
                customAdapter = new ImageCustomAdapter(getActivity(), modelArrayList, filelistDateTime, filelistLocalImage);
                lv.setAdapter(customAdapter);
            }
        });

        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device id is the first and last parts of the address.
                String deviceId = "";
                // With a null address the dialog shows an empty id.
                if (IpAddress != null) {
                    // split takes a regular expression, so the dot is escaped. For an address
                    // A.B.C.D only parts 0 and 3 are kept, giving A followed directly by D; an
                    // address with fewer than four parts yields part 0 alone.
                    String[] parts = IpAddress.split("\\.");
                    for (int i = 0; i < parts.length; i++) {
                        if (i == 0 || i == 3) {
                            deviceId += parts[i];
                        }
                    }
                }
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Send File Confirmation");
                builder.setMessage("Are you sure want to transfer media To? \n Device Id : " + deviceId);
                // Not cancelable, so the dialog closes only through its Yes or No button.
                builder.setCancelable(false);
                builder.setPositiveButton("Yes, Transfer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This tab's rows are the ones ServerActivity sends.
                        CustomAdapter.modelArrayList = modelArrayList;
                        // The shared list is set before this check, so it is replaced even when
                        // nothing is selected; one selected row is enough to allow the transfer.
                        boolean selected = false;
                        for (int i = 0; i < modelArrayList.size(); i++) {
                            if (modelArrayList.get(i).getSelected()) {
                                selected = true;
                            }
                        }
                        if (selected) {
                            // ServerActivity receives the address under the "deviceaddress" key.
                            Intent intent = new Intent(getActivity(), ServerActivity.class);
                            intent.putExtra("deviceaddress", IpAddress);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "Select your item to transfer", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        // onCreateView runs on the UI thread, where runOnUiThread runs the Runnable at once, so
        // the grid and total are set before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                modelArrayList = getModel(false);
                // With no entries no adapter is created or set, but the total is still shown, as
                // 0.00 Kb.
                if (modelArrayList.size() > 0) {
                    customAdapter = new ImageCustomAdapter(getContext(), modelArrayList, filelistDateTime, filelistLocalImage);
                }
                long TotalLength = getTotalofFilesDetails();
                if (modelArrayList.size() > 0) {
                    lv.setAdapter(customAdapter);
                }
                totalSizeImage = getStringSizeLengthFile(TotalLength);
                totalSizeText.setText("Total Size :" + totalSizeImage);
            }
        });


        return view;
    }


    /**
     * Rebuilds the grid with every row selected. doInBackground does no work and returns null, so
     * all the updating happens in onPostExecute.
     */
    public class TestMainAsynctask extends AsyncTask<String, Void, String> {

        long TotalLength = 0;

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute is already on the UI thread, so this Runnable runs before the lines
            // below and customAdapter is ready when setAdapter uses it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    modelArrayList = getModel(true);
                    if (modelArrayList.size() > 0) {
                        customAdapter = new ImageCustomAdapter(getContext(), modelArrayList, filelistDateTime, filelistLocalImage);
                    }
                }
            });

            TotalLength = getTotalofFilesDetails();
            if (modelArrayList.size() > 0) {
                lv.setAdapter(customAdapter);
            }
            totalSizeImage = getStringSizeLengthFile(TotalLength);
            totalSizeText.setText("Total Size :" + totalSizeImage);
            // Hidden only after the grid and total are updated.
            dialogHelperActivity.HideProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }
    }

    /**
     * Makes one Model per display name in fileList, all with the same selected flag; an empty
     * fileList gives an empty list.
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
     * Picks the largest binary unit the size stays under. Below 1,048,576 bytes it divides by
     * 1024, e.g. 1536 → "1.50 Kb"; below 1024³ it divides by 1,048,576, e.g. 5,242,880 → "5.00
     * MB"; below 1024⁴ it divides by 1024³. Sizes of 1024⁴ bytes or more return an empty string.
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
     * Sums File.length() over every local path, with a path that has no file counting as 0 bytes.
     * The field is zeroed first, so repeated calls give the current total rather than a growing
     * one.
     */
    public Long getTotalofFilesDetails() {
        totalLength = 0;
        for (int i = 0; i < filelistLocal.size(); i++) {
            File file = new File(filelistLocal.get(i));
            long length = file.length();
            totalLength += length;
        }
        return totalLength;
    }

    // Returns the age of the given timestamp in minutes
    public long getTimeLimitOfTransfer(long start) {


        // The millisecond gap is divided by 60,000 with integer truncation: a timestamp 119
        // seconds old gives 1, and one in the future gives a negative age.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(start);

        Calendar nowCalendar = new GregorianCalendar();
        long now = nowCalendar.getTimeInMillis();
        long then = startCalendar.getTimeInMillis();
        long diff = (now - then) / (60 * 1000);
        return diff;

    }

    /**
     * Queries MediaStore for every external image, newest added first, and appends each kept one
     * to fileList, filelistLocal and filelistDateTime in the same step so their positions stay
     * matched.
     */
    private ArrayList<String> getAllShownImagesPath(Activity activity) {
        Uri uri;
        Cursor cursor;
        int column_index_data;
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        String absolutePathOfImage = null;
        uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        cursor = activity.getContentResolver().query(uri, projection, null,
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        // Looked up only so that a missing bucket column throws here; its index is not kept.
        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);
            File file = new File(absolutePathOfImage);
            long lastModified = file.lastModified();

            String stringSizeLengthFile = getStringSizeLengthFile(file.length());
            Date date = new Date(file.lastModified());
            // Day-month-year with the month unpadded, and a 12-hour clock without an AM/PM marker.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy hh:mm");
            String lastmodifieddate = sdf.format(date);

            // Keeps files younger than the time window. When valuephoto is set, it drops any path
            // containing "WhatsApp" or "-WA00"; kept names get the "image " prefix.
            if (getTimeLimitOfTransfer(lastModified) < time) {
                if ((!absolutePathOfImage.contains("WhatsApp")) && !(absolutePathOfImage.contains("-WA00")) && valuephoto) {
                    fileList.add("image " + absolutePathOfImage);
                    filelistLocal.add(absolutePathOfImage);
                    filelistDateTime.add(lastmodifieddate + " " + stringSizeLengthFile);
                    Log.d("TestMainActivity", " muru file name " + absolutePathOfImage);
                }
            }
        }
        return listOfAllImages;
    }


    /**
     * Returns a media file's embedded picture as a Bitmap. setDataSource sits outside the try, so
     * its failure propagates. When the file has no picture, getEmbeddedPicture returns null,
     * reading its length throws, and the catch returns songImage unchanged.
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
