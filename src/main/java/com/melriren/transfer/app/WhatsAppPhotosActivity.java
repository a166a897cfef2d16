/*
 * Lists WhatsApp photos in a grid of selectable rows and hands the chosen ones to ServerActivity
 * to be sent to another device. When the view is built, file names, local paths and "date size"
 * labels are copied from UrlHelper's WhatsApp photo lists. Every row starts unselected, and the
 * summed size of the local files is shown. Select and deselect rebuild every row with one flag and
 * a fresh adapter. Next confirms the target device id and, only if a row is selected, publishes
 * the rows through CustomAdapter.modelArrayList before starting ServerActivity.
 * getAllShownImagesPath can fill the same lists from MediaStore, filtering by path and by file age
 * in minutes.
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

public class WhatsAppPhotosActivity extends Fragment {

    private GridView lv;
    List<String> fileList;
    List<String> filelistLocal;
    ArrayList<Bitmap> filelistLocalImage;
    /**
     * Static, so every instance and other classes share one list. onCreateView replaces it with a
     * fresh copy each time, and it is passed to every adapter as the per-row date and size labels.
     */
    public static ArrayList<String> filelistDateTime;
    /**
     * Rows shown in the grid. getModel replaces the whole list on select, deselect and the first
     * display; rows are never edited in place here.
     */
    private ArrayList<Model> modelArrayList;
    private String animallist[]={"Lion","Tiger","Leopard","Cat"};           //Animallist Array
    private WhatsImageCustomAdapter customAdapter;
    private Button btnselect,btndeselect, btnnext;
    private TextView totalSizeText;
    private TransferUtlilites transferUtlilitesTextMain;

    private TransferUtlilites utlilites;
    private DialogHelperActivity dialogHelperActivity;
    /**
     * Static text of the last computed total, for example "1.50 Kb", rewritten each time the
     * total-size label is refreshed.
     */
    public static  String totalSizeWhatsAppPhoto = "";
    /**
     * Static, so the address read by the most recently created view is the one the Next button of
     * any instance uses.
     */
    private static String IpAddress = "";
    /**
     * The age limits below are in minutes because getTimeLimitOfTransfer returns elapsed minutes;
     * one day is 1440 minutes.
     */
    private long oneDay = 1*24*60; //1day =1440 minutes
    private long fiveDays = 5*1440;
    private long tenDays = 10*1440;
    private long fifteenDays = 15*1440;
    private long twentyDays = 20*1440;
    private long thirtyDays = 30*1440;
    private long sixtyDays = 60*1440;
    private long nintyDays = 90*1440;
    private long sixMonths = 180*1440;
    private long oneYears = 365*1440;
    private long twoyears = 730*1440;
    private long threeyears = 1095*1440;
    /**
     * The limit actually compared in getAllShownImagesPath: 7300 days is 7300*1440 = 10,512,000
     * minutes, so a photo 2 days old (2880 minutes) passes.
     */
    public long time = 7300*1440;
    /**
     * Also set as a side effect of getTotalofFilesDetails.
     */
    long totalLength = 0;

    AlertDialog.Builder builder;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    View view;
    List<String> fileListDoc = new ArrayList<String>();
    List<String> fileListmusic = new ArrayList<String>();
    List<String> fileListvideo = new ArrayList<String>();
    List<String> fileListImage = new ArrayList<String>();
    MediaMetadataRetriever metaRetriver;
    byte[] art;
    Bitmap songImage;
    boolean valuedoc;
    boolean valuephoto;
    static boolean valuemusic;
    static boolean valuevideo;
    boolean valuewhatsapp;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.test_listview, container, false);


        fileList = new ArrayList<>();
        filelistLocal = new ArrayList<>();
        filelistLocalImage = new ArrayList<>();
        filelistDateTime = new ArrayList<>();

        // addAll copies the elements into the local lists, so later changes here leave UrlHelper's
        // lists untouched.
        fileList.addAll(UrlHelper.fileListWhatsAppPhoto);
        filelistLocal.addAll(UrlHelper.filelistLocalWhatsAppPhoto);
        filelistDateTime.addAll(UrlHelper.filelistDateTimeWhatsAppPhoto);

        File fpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        transferUtlilitesTextMain = new TransferUtlilites(getActivity());
        utlilites = new TransferUtlilites(getActivity());
        // Can be null when the hosting activity's intent has no "address" extra; the Next handler
        // checks for that before building the id.
        IpAddress = getActivity().getIntent().getStringExtra("address");

        dialogHelperActivity = new DialogHelperActivity(getContext());
        /* For Show Input in listview */
        lv= (GridView) view.findViewById(R.id.lv);
        btnselect= (Button) view.findViewById(R.id.select);
        btndeselect= (Button) view.findViewById(R.id.deselect);
        btnnext= (Button) view.findViewById(R.id.next);
        totalSizeText = (TextView) view.findViewById(R.id.total_size);

        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilding every row with selected=true and creating a new adapter discards any
                // per-row choices made earlier.
                modelArrayList = getModel(true);
                //Set Custom Adapter
                customAdapter =  new WhatsImageCustomAdapter(getActivity(), modelArrayList,filelistDateTime,filelistLocalImage);
                lv.setAdapter(customAdapter);
            }
        });
        btndeselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelArrayList = getModel(false);
                //Set Custom Adapter
                customAdapter =  new WhatsImageCustomAdapter(getActivity(), modelArrayList,filelistDateTime,filelistLocalImage);
                lv.setAdapter(customAdapter);
            }
        });
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Device id is built from the first and last parts of the address
                String id = "";
                if (IpAddress != null) {
                    id = IpAddress;
                    String[] parts = id.split("\\.");

                    if(parts != null)
                    {
                        id = "";
                        for (int i = 0; i < parts.length ; i++) {
                            if(i==0 || i==3) {
                                id += parts[i];
                            }
                        }
                    }
                }


                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Send File Confirmation");
                //Setting message manually and performing action on button click
                builder.setMessage("Are you sure want to transfer media To? \n Device Id : "+id).setCancelable(false)
                        .setPositiveButton("Yes, Transfer", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'Yes' Button
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            boolean selectitem = false;
                                            // This tab's rows are handed on to ServerActivity.
                                            // Transfer starts only if at least one is selected,
                                            // otherwise a toast asks for a selection.
                                            CustomAdapter.modelArrayList = modelArrayList;
                                            // Scans all rows without stopping at the first
                                            // selected one; the result only says whether any row
                                            // is selected.
                                            for (int i = 0; i < CustomAdapter.modelArrayList.size(); i++) {
                                                if (CustomAdapter.modelArrayList.get(i).getSelected()) {
                                                    selectitem = true;
                                                }
                                            }
                                            if (selectitem) {
                                                Intent intentServerMain = new Intent(getActivity(), ServerActivity.class);
                                                // The full address, not the shortened id shown in
                                                // the dialog, is passed under "deviceaddress".
                                                intentServerMain.putExtra("deviceaddress", IpAddress);

                                                startActivity(intentServerMain);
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
                // No only closes the dialog; nothing is sent and the rows keep their selection.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //  Action for 'No' Button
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


        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                // First display, with every row unselected. The adapter is created and set only
                // when there is at least one row, so an empty list leaves the grid without an
                // adapter while the size label still shows "0.00 Kb".
                modelArrayList = getModel(false);
                if (modelArrayList.size() > 0) {
                    //Set Custom Adapter
                    customAdapter = new WhatsImageCustomAdapter(getContext(), modelArrayList,filelistDateTime,filelistLocalImage);
                }
                // This local shadows the field of the same name; getTotalofFilesDetails updates
                // the field as well.
                long totalLength = getTotalofFilesDetails();
                if (modelArrayList.size() > 0) {
                    lv.setAdapter(customAdapter);
                }

                totalSizeWhatsAppPhoto = getStringSizeLengthFile(totalLength);
                totalSizeText.setText("Total Size :"+totalSizeWhatsAppPhoto);
            }
        });



        return view;
    }


    /**
     * Builds one Model per entry of fileList, in the same order, all with the given flag, and uses
     * the fileList string itself as the name. An empty fileList gives an empty list.
     */
    private ArrayList<Model> getModel(boolean isSelect){
        ArrayList<Model> list = new ArrayList<Model>();
        for(int i = 0; i < fileList.size(); i++){
            Model model = new Model();
            model.setSelected(isSelect);
            model.setName(fileList.get(i));
            list.add(model);
        }
        return list;
    }

    /**
     * Picks the unit by comparing the byte count with 1024-based thresholds and prints two
     * decimals. Example: 1536 bytes is under 1,048,576, so 1536/1024 gives "1.50 Kb"; 5,242,880
     * bytes gives "5.00 MB". Sizes of 1024 GB or more fall through to an empty string.
     */
    public static String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        if(size < sizeMb)
            return df.format(size / sizeKb)+ " Kb";
        else if(size < sizeGb)
            return df.format(size / sizeMb) + " MB";
        else if(size < sizeTerra)
            return df.format(size / sizeGb) + " GB";

        return "";
    }

    /**
     * Sums File.length over every local path. A path that does not exist adds 0, since File.length
     * returns 0 for it. The sum is also stored in the totalLength field.
     */
    public Long getTotalofFilesDetails() {
        long mainFileLength = 0;
        for (int i = 0; i < filelistLocal.size(); i++) {
            File file = new File(filelistLocal.get(i));
            long fileLength = file.length();
            mainFileLength += fileLength;
        }
        totalLength = mainFileLength;
        return totalLength;
    }

    /**
     * doInBackground posts the row building (all selected) and adapter creation to the UI thread
     * and sums file sizes on the worker thread. onPostExecute then sets the adapter if there are
     * rows, updates the size label and hides dialogHelperActivity's progress dialog.
     */
    public class TestMainAsynctask extends AsyncTask<String, Void, String> {
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (modelArrayList.size() > 0) {
                lv.setAdapter(customAdapter);
            }
                totalSizeWhatsAppPhoto = getStringSizeLengthFile(TotalLength);
                totalSizeText.setText("Total Size :"+totalSizeWhatsAppPhoto);
                dialogHelperActivity.HideProgressDialog();
        }

        /**
         * Written by doInBackground and read by onPostExecute.
         */
        long TotalLength = 0;
        @Override
        protected String doInBackground(String... strings) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    modelArrayList = getModel(true);
                    if (modelArrayList.size() > 0) {
                        //Set Custom Adapter
                        customAdapter = new WhatsImageCustomAdapter(getContext(), modelArrayList,filelistDateTime,filelistLocalImage);
                    }
                }
            });

            TotalLength = getTotalofFilesDetails();
            return null;
        }
    }


    /**
     * Returns whole minutes between the given modification time in milliseconds and now. Example:
     * a file changed 2 hours ago gives 7,200,000 / 60,000 = 120. Integer division truncates, so
     * 119.9 minutes gives 119. A future timestamp gives a negative value, which always passes the
     * comparison with time.
     */
    public long getTimeLimitOfTransfer(long fileModified)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fileModified);
        Calendar now = new GregorianCalendar();
        long currentTime = now.getTimeInMillis();
        long fileTime = calendar.getTimeInMillis();
        long diff = currentTime - fileTime;
        return diff/(60*1000);
    }


    /**
     * Walks every image in external MediaStore, newest taken first. Each one modified less than
     * time minutes ago whose path contains "WhatsApp" or "-WA0" is appended, only while
     * valuewhatsapp is true, to fileList (prefixed "whatsapp "), filelistLocal and
     * filelistDateTime in step. Index i therefore refers to the same photo in all three lists.
     */
    private ArrayList<String> getAllShownImagesPath(Activity activity) {
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        String absolutePathOfImage = null;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = { MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };

        // The sort column is given by name as a plain string; the DATA column supplies the file
        // path used in the loop.
        cursor = activity.getContentResolver().query(uri, projection, null,
                null, "datetaken DESC");

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);

            File listFile = new File(absolutePathOfImage);

            long date = listFile.lastModified();

            String fileSize = getStringSizeLengthFile(listFile.length());
            Date lastModDate = new Date(listFile.lastModified());
            DateFormat formatter = new SimpleDateFormat("dd-M-yyyy hh:mm");
            String date_modify = formatter.format(lastModDate);

            long elapsedMinutes = getTimeLimitOfTransfer(date);
            if (elapsedMinutes < time) {
                if(absolutePathOfImage.contains("WhatsApp") || absolutePathOfImage.contains("-WA0")) {
                    if (valuewhatsapp) {
                        fileList.add("whatsapp " + absolutePathOfImage);
                        filelistLocal.add(absolutePathOfImage);
                        filelistDateTime.add(date_modify + " " + fileSize);
                    }
                }
            }
        }

        return listOfAllImages;
    }
    /**
     * setDataSource sits outside the try, so a bad path reaches the caller. If the file has no
     * embedded picture, reading art.length throws and the exception is swallowed. The method then
     * returns whatever songImage held from an earlier call, or null before any success.
     */
    private Bitmap getAlbumArt(String absolutePathOfImage) {
        metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(absolutePathOfImage);
        try {
            art = metaRetriver.getEmbeddedPicture();
            songImage = BitmapFactory
                    .decodeByteArray(art, 0, art.length);
        }catch (Exception ex){ }

        return songImage;
    }
}
