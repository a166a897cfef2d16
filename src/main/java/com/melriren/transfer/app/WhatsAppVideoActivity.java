/*
 * Lists WhatsApp videos in a grid with a checkbox per row, shows their combined size, and hands
 * the chosen rows to ServerActivity for sending to the address that came with the launching
 * intent. onCreateView copies file names, local paths and date/size labels from UrlHelper's static
 * lists. getModel builds one Model per name, and the Models go to WhatsAppVideoCustomAdapter,
 * which keeps the same list in a static field, so row taps change these Model objects directly.
 * The select and deselect buttons rebuild every Model and the adapter, so earlier taps are lost.
 * The next button asks for confirmation, then publishes the list through
 * CustomAdapter.modelArrayList before starting ServerActivity.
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class WhatsAppVideoActivity extends Fragment {
    private GridView lv;
    private Button btnselect, btndeselect, btnnext;
    private WhatsAppVideoCustomAdapter customAdapter;
    private TransferUtlilites utlilites;
    /**
     * Static, so every instance of this fragment shares it. onCreateView overwrites it with the
     * intent's "address" extra, which is null when that extra is absent.
     */
    private static String IpAddress = "";
    private TransferUtlilites transferUtlilitesTextMain;
    private DialogHelperActivity dialogHelperActivity;
    private ArrayList<Model> modelArrayList;
    private TextView totalSizeText;
    /**
     * Durations in minutes, matching what getTimeLimitOfTransfer returns: 1440 is 24 × 60, and
     * 525600 is 365 × 1440.
     */
    private long oneDay = 1440;
    private long fiveDays = 7200;
    private long tenDays = 14400;
    private long fifteenDays = 21600;
    private long twentyDays = 28800;
    private long thirtyDays = 43200;
    private long sixtyDays = 86400;
    private long nintyDays = 129600;
    private long sixMonths = 259200;
    private long oneYears = 525600;
    private long twoyears = 1051200;
    private long threeyears = 1576800;
    /**
     * 20 × 525600 = 10,512,000 minutes, about twenty years. getAllShownVideoPath keeps only files
     * modified less than this long ago.
     */
    public long time = oneYears * 20;
    /**
     * Public and static, it holds the last total formatted by onCreateView or TestMainAsynctask.
     */
    public static String totalSizeWhatsAppVideo = "";
    AlertDialog.Builder builder;
    byte[] art;
    Bitmap songImage;
    MediaMetadataRetriever metaRetriver;
    /**
     * Static and replaced with a fresh list on each onCreateView. The adapter reads it by row
     * position, so it must hold at least as many entries as fileList, in the same order.
     */
    public static ArrayList<String> filelistDateTime;
    List<String> filelistLocal;
    ArrayList<Bitmap> filelistLocalImage;
    View view;
    List<String> fileList;
    List<String> fileListDoc = new ArrayList<>();
    List<String> fileListmusic = new ArrayList<>();
    List<String> fileListvideo = new ArrayList<>();
    List<String> fileListImage = new ArrayList<>();
    /**
     * getTotalofFilesDetails resets this to zero before each sum. onCreateView's display code uses
     * a local of the same name instead.
     */
    long totalLength = 0;
    /**
     * 31 × 24 × 60 × 60 is computed as an int (2,678,400), and the final 1000l widens the product
     * to long, giving 2,678,400,000 ms.
     */
    final long MAXFILEAGE = 31*24*60*60*1000l;  // 31 days
    boolean valuewhatsapp, valuedoc, valuephoto, valuewhatsappvideo;
    static boolean valuevideo, valuemusic;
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
        view = inflater.inflate(R.layout.test_listview, container, false);
        // Fresh lists on each call, so a recreated view does not append to the entries of the
        // previous one.
        fileList = new ArrayList<>();
        filelistLocal = new ArrayList<>();
        filelistLocalImage = new ArrayList<>();
        filelistDateTime = new ArrayList<>();


        // addAll copies the elements into this fragment's own lists, so later additions to
        // UrlHelper's lists do not show up here.
        fileList.addAll(UrlHelper.fileListWhatsAppVideo);
        filelistLocal.addAll(UrlHelper.filelistLocalWhatsAppVideo);
        filelistDateTime.addAll(UrlHelper.filelistDateTimeWhatsAppVideo);
        transferUtlilitesTextMain = new TransferUtlilites(getActivity());
        utlilites = new TransferUtlilites(getActivity());
        IpAddress = getActivity().getIntent().getStringExtra("address");
        dialogHelperActivity = new DialogHelperActivity(getContext());
        lv = (GridView) view.findViewById(R.id.lv);
        btnselect = (Button) view.findViewById(R.id.select);
        btndeselect = (Button) view.findViewById(R.id.deselect);
        btnnext = (Button) view.findViewById(R.id.next);
        totalSizeText = (TextView) view.findViewById(R.id.total_size);
        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces every Model with a new selected one. The new adapter takes this list,
                // so taps made on the old rows are discarded.
                modelArrayList = getModel(true);
                customAdapter = new  WhatsAppVideoCustomAdapter(getActivity(), modelArrayList,filelistDateTime,filelistLocalImage);
                lv.setAdapter(customAdapter);
            }
        });

        btndeselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelArrayList = getModel(false);
                customAdapter = new  WhatsAppVideoCustomAdapter(getActivity(), modelArrayList,filelistDateTime,filelistLocalImage);
                lv.setAdapter(customAdapter);
            }
        });

        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // device id is built from the first and last octet of the address
                String deviceId = "";
                if (null != IpAddress) {
                    // The dot is escaped because split takes a regular expression, where a bare
                    // "." would match every character.
                    String arr[] = IpAddress.split("\\.");
                    if (arr != null) {
                        for (int i = 0; i < arr.length; i++) {
                            if (i == 0 || i == 3) {
                                deviceId += arr[i];
                            }
                        }
                    }
                }
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Send File Confirmation");
                builder.setMessage("Are you sure want to transfer media To? \n Device Id : " + deviceId);
                builder.setCancelable(false);
                builder.setPositiveButton("Yes, Transfer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean selected = false;
                                    // This fragment's rows are handed on to ServerActivity
                                    // through CustomAdapter.modelArrayList. The transfer starts
                                    // only when at least one of them is selected.
                                    CustomAdapter.modelArrayList = modelArrayList;
                                    // modelArrayList is the same list the adapter toggles in
                                    // place, so taps made in the grid are visible to this check.
                                    for (int i = 0, l = CustomAdapter.modelArrayList.size(); i < l; i++) {
                                        if (CustomAdapter.modelArrayList.get(i).getSelected() == true) {
                                            selected = true;
                                        }
                                    }
                                    if (selected) {
                                        Intent intent = new Intent(getActivity(), ServerActivity.class);
                                        // ServerActivity gets the address under the key
                                        // "deviceaddress", while this fragment reads it from the
                                        // extra "address".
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
        // onCreateView already runs on the UI thread, so runOnUiThread runs this block at once,
        // before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The grid starts with no row selected.
                modelArrayList = getModel(false);
                // The adapter is created and set only for a non-empty list. The total size is
                // shown either way.
                if (modelArrayList.size() > 0) {
                    customAdapter = new WhatsAppVideoCustomAdapter(getActivity(), modelArrayList, filelistDateTime, filelistLocalImage);
                }
                // The sum comes from filelistLocal, not fileList, so it covers the local paths
                // copied from UrlHelper.
                long totalLength = getTotalofFilesDetails();
                if (modelArrayList.size() > 0) {
                    lv.setAdapter(customAdapter);
                }
                totalSizeWhatsAppVideo = getStringSizeLengthFile(totalLength);
                totalSizeText.setText("Total Size :" + totalSizeWhatsAppVideo);
            }
        });
        return view;
    }

    /**
     * Builds one Model per fileList entry, in order. Each Model gets the given selection and the
     * entry's full "<type> <path>" text as its name. An empty fileList gives an empty list.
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
     * Divides by powers of 1024 and formats with two decimals: 1536 bytes gives "1.50 Kb" and
     * 5,242,880 gives "5.00 MB". Zero gives "0.00 Kb", and 1024^4 bytes or more fall through to an
     * empty string. The comparison and the division are done in float.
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
     * Adds File.length for each local path. File.length returns 0 for a path that does not exist,
     * so missing files add nothing. The running sum is also left in the totalLength field.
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

    // minutes elapsed between lastModded and now
    public long getTimeLimitOfTransfer(final long lastModded) {
        // Integer division truncates: a file modified 2 days and 30 seconds ago gives 2880. A
        // timestamp in the future gives a negative count, which still passes the comparison
        // against time.
        final Calendar cali = Calendar.getInstance();
        cali.setTimeInMillis(lastModded);
        final Calendar today = new GregorianCalendar();
        long diff = (today.getTimeInMillis() - cali.getTimeInMillis()) / (1000 * 60);
        return diff;
    }

    /**
     * Scans the MediaStore video table, newest first by DATE_TAKEN. Each path that contains
     * "-WA00" and is younger than time is appended to fileList, filelistLocal and filelistDateTime
     * together, so the three stay index-aligned. Entries are added only while valuewhatsappvideo
     * is true.
     */
    private ArrayList<String> getAllShownVideoPath(Activity activity) {
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        cursor = activity.getContentResolver().query(uri, projection, null,null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        while (cursor.moveToNext()) {
            String absolutePathOfImage = cursor.getString(column_index_data);
            File file = new File(absolutePathOfImage);
            long lastModified = file.lastModified();
            String size = getStringSizeLengthFile(file.length());
            Date lastModDate = new Date(file.lastModified());
            // The pattern uses a 12-hour clock with no AM/PM marker and an unpadded month.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-M-yyyy hh:mm");
            String date = simpleDateFormat.format(lastModDate);
            if (getTimeLimitOfTransfer(lastModified) < time) {
                if ((valuewhatsappvideo == true) && absolutePathOfImage.contains("-WA00")) {
                    // The "whatsappvideo" prefix is the type that WhatsAppVideoCustomAdapter
                    // matches before it loads a thumbnail for the row.
                    fileList.add("whatsappvideo" + " " + absolutePathOfImage);
                    filelistLocal.add(absolutePathOfImage);
                    filelistDateTime.add(date + " " + size);
                }
            }
        }
        return listOfAllImages;
    }
    /**
     * Decodes the picture embedded in the media file. A failure in reading or decoding the picture
     * is swallowed, and the method then returns whatever songImage held from an earlier call, or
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
    /**
     * Rebuilds the grid with every row selected and recomputes the total. Building the Models and
     * the adapter is posted to the UI thread, while the size sum runs on the worker thread.
     * onPostExecute then installs the adapter, shows the total and hides dialogHelperActivity's
     * progress dialog.
     */
    public class TestMainAsynctask extends AsyncTask<String, Void, String> {
        long TotalLength = 0;

        @Override
        protected String doInBackground(String... params) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    modelArrayList = getModel(true);
                    if (modelArrayList.size() > 0) {
                        customAdapter = new WhatsAppVideoCustomAdapter(getContext(), modelArrayList, filelistDateTime, filelistLocalImage);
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
            totalSizeWhatsAppVideo = getStringSizeLengthFile(TotalLength);
            totalSizeText.setText("Total Size :" + totalSizeWhatsAppVideo);
            dialogHelperActivity.HideProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }
    }
}
