/*
 * Shows files offered for transfer as a selectable grid and opens the transfer screen for the
 * chosen ones. onCreateView seeds fileList, filelistLocal and filelistDateTime from UrlHelper's
 * document lists. It reads category flags through TransferUtlilites and a time-limit choice and
 * address from the activity's intent, then builds one Model per fileList entry for a
 * DocumentCustomAdapter and shows the byte total of filelistLocal. getfile and the media-store
 * scans append to the same lists, filtered by those flags and by age in minutes against time. On
 * Next, a confirmation dialog hands the model list to CustomAdapter's static field and opens
 * ServerActivity.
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;

public class DocumentActivity extends Fragment {

    View view;
    private GridView lv;
    /**
     * Grid rows, one per fileList entry at the same index. Select, deselect and the initial load
     * replace it wholesale, and it is handed to CustomAdapter when a transfer starts.
     */
    private ArrayList<Model> modelArrayList;
    private DocumentCustomAdapter customAdapter;
    private Button btnselect, btndeselect, btnnext;
    /**
     * Entries are category-tagged strings, a tag, a space and an absolute path, such as "doc
     * /path/file.pdf". Every adding method appends the matching date-and-size text to
     * filelistDateTime in the same step.
     */
    List<String> fileList;
    /**
     * Untagged absolute paths; only these are summed by getTotalofFilesDetails, so getfile's
     * additions do not change the total.
     */
    List<String> filelistLocal;
    ArrayList<Bitmap> filelistLocalImage;
    private TextView totalSizeText;
    /**
     * Static, so the last formatted total can be read through the class from outside any single
     * instance.
     */
    public static String totalSizeDocument = "";
    /**
     * Static but reassigned in every onCreateView, so a newly created view replaces the list
     * instead of merging into it.
     */
    public static ArrayList<String> filelistDateTime;
    private DialogHelperActivity dialogHelperActivity;


    /**
     * Rebuilt on each Next click; the runnable that shows it reads this field.
     */
    AlertDialog.Builder builder;
    private String[] animallist = {"Lion", "Tiger", "Leopard", "Cat"};
    MediaMetadataRetriever metaRetriver;
    byte[] art;
    /**
     * Static: the address from the latest launching intent is shared by every instance.
     */
    private static String IpAddress = "";

    private TransferUtlilites utlilites;
    private TransferUtlilites transferUtlilitesTextMain;
    boolean valuewhatsapp;
    /**
     * valuevideo and valuemusic are static, so the flags read by the latest onCreateView apply to
     * every instance.
     */
    static boolean valuevideo;
    static boolean valuemusic;
    boolean valuephoto;
    boolean valuedoc;

    long totalLength = 0L;

    /**
     * Milliseconds, unlike the minute-based limits at the end of the class: 31 days is
     * 2,678,400,000 ms.
     */
    final long MAXFILEAGE = 1000L * 60 * 60 * 24 * 31;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        view = inflater.inflate(R.layout.test_listview, container, false);


        // New lists per view creation, so re-creating the view starts again from the UrlHelper
        // seeds instead of keeping earlier additions.
        fileList = new ArrayList<String>();
        filelistLocal = new ArrayList<String>();
        filelistLocalImage = new ArrayList<Bitmap>();
        filelistDateTime = new ArrayList<String>();
        // fileList, filelistLocal and filelistDateTime start from the UrlHelper document lists,
        // and the scanning methods below append to them.
        fileList.addAll(UrlHelper.fileListDocument);
        filelistLocal.addAll(UrlHelper.filelistLocalDocument);
        filelistDateTime.addAll(UrlHelper.filelistDateTimeDocument);

        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

        transferUtlilitesTextMain = new TransferUtlilites(getActivity());

        utlilites = new TransferUtlilites(getActivity());

        // Category switches read by key; they gate what getfile and the image scan may add.
        valuemusic = utlilites.getFromSP("music");
        valuevideo = utlilites.getFromSP("video");
        valuephoto = utlilites.getFromSP("photo");
        valuewhatsapp = utlilites.getFromSP("whatsapp");
        valuedoc = utlilites.getFromSP("doc");

        Intent intent = getActivity().getIntent();
        // A missing extra gives 0. Any value outside 1 to 12 leaves time at its default. For
        // example, 3 selects tenDays, 14,400 minutes, so only files changed within the last ten
        // days pass the age checks.
        int timelimit = intent.getIntExtra("timelimit", 0);
        IpAddress = intent.getStringExtra("address");

        if (timelimit > 0) {
            switch (timelimit) {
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
            }
        }
        dialogHelperActivity = new DialogHelperActivity(getContext());

        lv = (GridView) view.findViewById(R.id.lv);
        btnselect = (Button) view.findViewById(R.id.select);
        btndeselect = (Button) view.findViewById(R.id.deselect);
        btnnext = (Button) view.findViewById(R.id.next);
        totalSizeText = (TextView) view.findViewById(R.id.total_size);
        // Select and deselect rebuild every row with a single selected state and a fresh adapter,
        // so per-row choices made earlier are discarded.
        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelArrayList = getModel(true);
                customAdapter = new DocumentCustomAdapter(getActivity(), modelArrayList, filelistDateTime, filelistLocalImage);
                lv.setAdapter(customAdapter);
            }
        });
        btndeselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelArrayList = getModel(false);
                customAdapter = new DocumentCustomAdapter(getActivity(), modelArrayList, filelistDateTime, filelistLocalImage);
                lv.setAdapter(customAdapter);
            }
        });

        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String ipaddressnumber = "";
                // The device id is made of the first and last parts of the address
                if (IpAddress != null) {
                    // split takes a regular expression, so the dot is escaped. For "a.b.c.d" the
                    // parts at index 0 and 3 give the id "ad"; an address with fewer than four
                    // parts contributes only its first part.
                    String[] ipaddress = IpAddress.split("\\.");
                    if (ipaddress != null) {
                        for (int i = 0; i < ipaddress.length; i++) {
                            if (i == 0 || i == 3) {
                                ipaddressnumber = ipaddressnumber + ipaddress[i];
                            }
                        }
                    }

                }

                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Send File Confirmation");

                // The shortened id is only displayed; the full address is what ServerActivity
                // receives.
                builder.setMessage("Are you sure want to transfer media To? \n Device Id : " + ipaddressnumber);
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes, Transfer",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // The button listener already runs on the main thread, so this
                                    // runnable executes immediately rather than being queued.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            boolean valuestatus = false;

                                            // This fragment's rows are handed on to ServerActivity
                                            // through CustomAdapter.modelArrayList. The transfer
                                            // starts if any of them is selected.
                                            CustomAdapter.modelArrayList = modelArrayList;
                                            for (int i = 0; i < CustomAdapter.modelArrayList.size(); i++) {
                                                if (CustomAdapter.modelArrayList.get(i).getSelected()) {
                                                    valuestatus = true;
                                                }
                                            }
                                            if (valuestatus) {
                                                Intent next = new Intent(getActivity(), ServerActivity.class);
                                                // The extra key is "deviceaddress", holding the full
                                                // dotted address rather than the id shown in the
                                                // dialog.
                                                next.putExtra("deviceaddress", IpAddress);
                                                startActivity(next);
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
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });


                // The click arrives on the main thread, so the dialog is shown immediately.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.show();
                    }
                });

            }
        });


        // onCreateView runs on the main thread, so runOnUiThread executes this at once and the
        // grid is filled before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                modelArrayList = getModel(true);
                // With no entries no adapter is set, leaving the grid empty; the total is still
                // computed and shown, for example "Total Size :0.00 Kb".
                if (modelArrayList.size() > 0) {
                    customAdapter = new DocumentCustomAdapter(getActivity(), modelArrayList, filelistDateTime, filelistLocalImage);
                }

                // This local shadows the field of the same name, which getTotalofFilesDetails also
                // sets to the same sum.
                long totalLength = getTotalofFilesDetails();

                if (modelArrayList.size() > 0) {
                    lv.setAdapter(customAdapter);
                }
                totalSizeDocument = getStringSizeLengthFile(totalLength);
                totalSizeText.setText("Total Size :" + totalSizeDocument);
            }
        });


        return view;
    }

    /**
     * Builds one Model per fileList entry in list order, all with the same selected state and with
     * the full tagged string as name; an empty fileList gives an empty list.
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

    List<String> fileListDoc = new ArrayList<>();

    List<String> fileListmusic = new ArrayList<>();


    List<String> fileListvideo = new ArrayList<>();

    /**
     * Receives "image:"-prefixed paths from getfile's image branch, separate from fileList.
     */
    List<String> fileListImage = new ArrayList<>();

    /**
     * Walks dir recursively and appends matching files not yet listed, tagged with their category,
     * to the shared fileList, and their date and size to filelistDateTime. Names containing a
     * space or "(" are always skipped, and a dir whose listing is null or empty adds nothing. The
     * list is deduplicated before every return, including each recursive one, keeping first
     * occurrences in order.
     */
    public List<String> getfile(File dir, String type) {
        File[] listFile = dir.listFiles();
        // listFiles returns null for a non-directory or an unreadable one; both skip the loop but
        // still pass through the deduplication below.
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    // The return value is ignored because the recursive call appends to the shared
                    // fileList directly.
                    getfile(listFile[i], type);

                } else {

                    if (listFile[i].getName().contains(" ") || listFile[i].getName().contains("(")) {

                    } else {

                        // Only the doc branch applies the time limit; music, video and image files
                        // need just their flag and a path not yet listed.
                        if ("doc".equals(type)) {
                            if (listFile[i].getName().endsWith(".pdf")
                                    || listFile[i].getName().endsWith(".txt")
                                    || listFile[i].getName().endsWith(".xml")
                                    || listFile[i].getName().endsWith(".doc")
                                    || listFile[i].getName().endsWith(".xls")
                                    || listFile[i].getName().endsWith(".xlsx")
                            ) {

                                if (valuedoc) {

                                    final File file = new File(listFile[i].getAbsolutePath());
                                    long timeCreated = file.lastModified();
                                    String sizeText = getStringSizeLengthFile(file.length());

                                    Date date = new Date(file.lastModified());
                                    // The month is not zero-padded, and hh is a 12-hour clock with
                                    // no AM/PM field, so a morning and an evening time on the same
                                    // day print alike.
                                    SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy hh:mm");
                                    String dateText = df.format(date);


                                    long timeDifference = getTimeLimitOfTransfer(timeCreated);
                                    // The file is kept only while its age in minutes is below
                                    // time, and once.
                                    if (timeDifference < time && !fileList.contains("doc " + listFile[i].getAbsolutePath())) {
                                        fileList.add("doc " + listFile[i].getAbsolutePath());
                                        filelistDateTime.add(dateText + " " + sizeText);
                                    }
                                }

                            }
                        } else if ("music".equals(type)) {
                            if (listFile[i].getName().endsWith(".mp3")) {
                                if (valuemusic && !fileList.contains("music " + listFile[i].getAbsolutePath())) {
                                    fileList.add("music " + listFile[i].getAbsolutePath());
                                    filelistDateTime.add(new SimpleDateFormat("dd-M-yyyy hh:mm").format(new Date(listFile[i].lastModified()))
                                            + " " + getStringSizeLengthFile(listFile[i].length()));
                                }
                            }
                        } else if ("video".equals(type)) {
                            if (listFile[i].getName().endsWith(".mp4")) {
                                if (valuevideo && !fileList.contains("video " + listFile[i].getAbsolutePath())) {
                                    fileList.add("video " + listFile[i].getAbsolutePath());
                                    filelistDateTime.add(new SimpleDateFormat("dd-M-yyyy hh:mm").format(new Date(listFile[i].lastModified()))
                                            + " " + getStringSizeLengthFile(listFile[i].length()));
                                }
                            }
                        } else if ("image".equals(type)) {
                            if (listFile[i].getName().endsWith(".png")
                                    || listFile[i].getName().endsWith(".jpg")
                                    || listFile[i].getName().endsWith(".jpeg")
                                    || listFile[i].getName().endsWith(".gif")


                                    ) {
                                if (valuephoto) {
                                    // Image paths containing the app-specific storage data
                                    // directory are left out.
                                    if (!listFile[i].getAbsolutePath().contains("/storage/emulated/0/Android/data/")
                                            && !fileList.contains("image " + listFile[i].getAbsolutePath())) {

                                        fileList.add("image " + listFile[i].getAbsolutePath());
                                        filelistDateTime.add(new SimpleDateFormat("dd-M-yyyy hh:mm").format(new Date(listFile[i].lastModified()))
                                                + " " + getStringSizeLengthFile(listFile[i].length()));

                                        // This list uses a colon after the tag, while fileList
                                        // uses a space.
                                        fileListImage.add("image:" + listFile[i].getAbsolutePath());

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Remove duplicates while keeping the order
        LinkedHashSet<String> hashSet = new LinkedHashSet<>();
        hashSet.addAll(fileList);
        fileList.clear();
        fileList.addAll(hashSet);

        return fileList;
    }


    /**
     * Formats a byte count with two decimals, dividing by 1024 for each unit step.
     */
    public static String getStringSizeLengthFile(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;

        // Below 1 MB everything is shown in Kb: 0 bytes gives "0.00 Kb", 1536 bytes "1.50 Kb", and
        // 5,242,880 bytes falls through to "5.00 MB". Sizes of 1024^4 bytes or more reach the
        // final return and give an empty string.
        if (size < sizeMb)
            return df.format(size / sizeKb) + " Kb";
        else if (size < sizeGb)
            return df.format(size / sizeMb) + " MB";
        else if (size < sizeTerra)
            return df.format(size / sizeGb) + " GB";

        return "";
    }

    /**
     * Sums every filelistLocal file size from zero into the field totalLength and returns it.
     * Missing files count as 0 bytes.
     */
    public Long getTotalofFilesDetails() {
        // Resetting first keeps repeated calls, from onCreateView and from the task, from adding
        // to an earlier sum.
        totalLength = 0;
        for (int i = 0; i < filelistLocal.size(); i++) {
            final File file = new File(filelistLocal.get(i));
            totalLength = totalLength + file.length();
        }


        return totalLength;
    }


    /**
     * Returns the number of minutes elapsed since the given time.
     */
    public long getTimeLimitOfTransfer(long dateModified) {
        // The division truncates: a file modified 90,000 ms ago gives 1 minute. A modification
        // time in the future gives a negative value, which passes every age check.
        Calendar calDate = Calendar.getInstance();
        calDate.setTimeInMillis(dateModified);
        Calendar now = new GregorianCalendar();
        long difference = now.getTimeInMillis() - calDate.getTimeInMillis();
        return difference / (60 * 1000);
    }


    /**
     * Adds the images of the media store that are within the time limit to the file lists.
     *
     * @return an empty list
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

        // No selection or sort is given, so every image row the media store returns is visited.
        cursor = activity.getContentResolver().query(uri, projection, null,
                null, null);

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);
            final File file = new File(absolutePathOfImage);
            long timeCreated = file.lastModified();
            String sizeText = getStringSizeLengthFile(file.length());

            Date date = new Date(file.lastModified());
            SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy hh:mm");
            String dateText = df.format(date);
            long timeDifference = getTimeLimitOfTransfer(timeCreated);
            // Paths containing "WhatsApp" get the whatsapp tag under their own flag; every other
            // image needs the photo flag.
            if (timeDifference < time) {
                if (absolutePathOfImage.contains("WhatsApp")) {


                    if (valuewhatsapp) {

                        // Unlike getfile, no duplicate check is made here. The path also goes to
                        // filelistLocal, so it counts toward the total size.
                        fileList.add("whatsapp " + absolutePathOfImage);
                        filelistLocal.add(absolutePathOfImage);
                        filelistDateTime.add(dateText + " " + sizeText);

                    }

                } else {
                    if (valuephoto) {

                        fileList.add("image " + absolutePathOfImage);
                        filelistLocal.add(absolutePathOfImage);
                        filelistDateTime.add(dateText + " " + sizeText);
                    }
                }
            }

        }

        return listOfAllImages;
    }


    /**
     * Adds every media-store video within the time limit under the video tag, with no category
     * flag check; the returned list is always empty.
     */
    private ArrayList<String> getAllShownVideoPath(Activity activity) {
        Uri uri;
        Cursor cursor;
        int column_index_data;

        ArrayList<String> listOfAllImages = new ArrayList<String>();
        String absolutePathOfImage = null;
        uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

        cursor = activity.getContentResolver().query(uri, projection, null,
                null, null);

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);
            final File file = new File(absolutePathOfImage);
            long timeCreated = file.lastModified();
            String sizeText = getStringSizeLengthFile(file.length());

            Date date = new Date(file.lastModified());
            SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy hh:mm");
            String dateText = df.format(date);
            long timeDifference = getTimeLimitOfTransfer(timeCreated);
            if (timeDifference < time) {


                fileList.add("video " + absolutePathOfImage);
                filelistLocal.add(absolutePathOfImage);
                filelistDateTime.add(dateText + " " + sizeText);


            }

        }

        return listOfAllImages;
    }

    /**
     * Adds every media-store audio file within the time limit under the music tag, with no
     * category flag check; the returned list is always empty.
     */
    private ArrayList<String> getAllShownMusicPath(Activity activity) {
        Uri uri;
        Cursor cursor;
        int column_index_data;

        ArrayList<String> listOfAllImages = new ArrayList<String>();
        String absolutePathOfImage = null;
        uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATA};

        cursor = activity.getContentResolver().query(uri, projection, null,
                null, null);

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

        while (cursor.moveToNext()) {

            absolutePathOfImage = cursor.getString(column_index_data);

            final File file = new File(absolutePathOfImage);
            long timeCreated = file.lastModified();

            String sizeText = getStringSizeLengthFile(file.length());


            Date date = new Date(file.lastModified());
            // The month comes first here, unlike the day-first pattern used by the other scans.
            SimpleDateFormat df = new SimpleDateFormat("M-dd-yyyy hh:mm");
            String dateText = df.format(date);

            long timeDifference = getTimeLimitOfTransfer(timeCreated);
            if (timeDifference < time) {

                fileList.add("music " + absolutePathOfImage);
                filelistLocal.add(absolutePathOfImage);
                filelistDateTime.add(dateText + " " + sizeText);

            }
        }


        return listOfAllImages;
    }


    /**
     * Refreshes the grid and the total off the main thread and then closes the progress dialog.
     */
    public class TestMainAsynctask extends AsyncTask<String, Void, String> {

        long TotalLength = 0;

        @Override
        protected String doInBackground(String... params) {
            // The model and adapter are built on the main thread, while the size sum runs on the
            // worker thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    modelArrayList = getModel(true);
                    if (modelArrayList.size() > 0) {
                        customAdapter = new DocumentCustomAdapter(getContext(), modelArrayList, filelistDateTime, filelistLocalImage);
                    }
                }
            });

            TotalLength = getTotalofFilesDetails();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread; an empty model list leaves the grid's current adapter in
            // place.
            if (modelArrayList.size() > 0) {
                lv.setAdapter(customAdapter);
            }

            totalSizeDocument = getStringSizeLengthFile(TotalLength);
            totalSizeText.setText("Total Size :" + totalSizeDocument);
            // A progress dialog must have been shown through dialogHelperActivity before execute,
            // since this dismisses it.
            dialogHelperActivity.HideProgressDialog();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Returns the embedded picture of a media file as a Bitmap through the shared songImage field.
     */
    private Bitmap getAlbumArt(String absolutePathOfImage) {

        metaRetriver = new MediaMetadataRetriever();

        // setDataSource is outside the try, so its exceptions reach the caller; only extracting
        // and decoding are guarded.
        metaRetriver.setDataSource(absolutePathOfImage);
        try {

            art = metaRetriver.getEmbeddedPicture();
            // When there is no embedded picture, art is null and the exception raised here is
            // caught. The field then keeps its previous bitmap, which may be null, and that is
            // what is returned.
            songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (Exception e) {

        }

        return songImage;
    }

    /**
     * Holds the last decoded art and is shared by every getAlbumArt call.
     */
    Bitmap songImage;

    // Time limits in minutes
    private long oneDay = 1 * 24 * 60;
    private long fiveDays = 5 * 24 * 60;
    private long tenDays = 10 * 24 * 60;
    private long fifteenDays = 15 * 24 * 60;
    private long twentyDays = 20 * 24 * 60;
    private long thirtyDays = 30 * 24 * 60;
    private long sixtyDays = 60 * 24 * 60;
    private long nintyDays = 90 * 24 * 60;
    private long sixMonths = 180 * 24 * 60;
    private long oneYears = 365 * 24 * 60;
    private long twoyears = 730 * 24 * 60;
    private long threeyears = 1095 * 24 * 60;


    /**
     * The default limit is twenty years, 10,512,000 minutes, used unless the timelimit extra
     * selects another. It must stay after twoyears in the source, because instance fields are
     * initialised in textual order and an earlier position would read twoyears as 0.
     */
    public long time = twoyears * 10;


}
