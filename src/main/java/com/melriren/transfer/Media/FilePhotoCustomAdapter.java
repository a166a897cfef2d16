/*
 * Backs the photo-folder grid, with one cell per Model whose name is a folder key. Each cell shows
 * the name in blue, a checkbox bound to the Model's selected flag, and a preview decoded on a
 * worker thread from the folder's first entry in MainHistoryList.myMultimap. The constructor
 * writes its list and references into static fields, so the adapter built most recently decides
 * which rows FilePhotoActivityTest reads when Next is pressed. A checkbox click flips its Model
 * and rewrites the button label with the count of ticked rows. Helpers format file sizes and dates
 * and grab a frame from a video.
 */
package com.melriren.transfer.Media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriren.transfer.app.ImageCustomAdapter;
import com.melriren.transfer.app.MainHistoryList;
import com.melriren.transfer.app.Model;
import com.melriren.transfer.app.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

public class FilePhotoCustomAdapter extends BaseAdapter {

    private Context context;
    /**
     * Maps a folder name to its photo entries, taken from MainHistoryList.myMultimap in each
     * constructor call.
     */
    public  static MultivaluedMap<String,String> myMultimapvalue;
    public static ArrayList<Bitmap> bitmaps;
    /**
     * Static and shared with FilePhotoActivityTest, which checks the ticks on it when Next is
     * pressed.
     */
    public static ArrayList<Model> modelArrayListIMage;
    private List<String> stringArrayList;
    private ImageCustomAdapter imageCustomAdapter;
    public static ArrayList<String> filelistDateTime;

    /**
     * The button whose label shows how many folders are ticked.
     */
    private Button button;
    byte[] art;
    Bitmap songImage;
    MediaMetadataRetriever metaRetriver;
    private GridView gridView;

    /**
     * Paired with getItemViewType returning the position, every row has its own view type, so a
     * recycled view only comes back for the same position. A grid rejects a count below 1, so an
     * empty list still has one type.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    /**
     * Positions run from 0 to getCount() - 1, so each type stays below getViewTypeCount. For
     * example, 5 rows give types 0 to 4.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    /**
     * The statics are assigned through this, so each new adapter overwrites the values left by the
     * previous one.
     */
    public FilePhotoCustomAdapter(Context context, ArrayList<Model> modelArrayList, ArrayList<String> filelistDateTime, ArrayList<Bitmap> bitmaps, Button button, GridView gridView) {

        this.context = context;
        this.modelArrayListIMage = modelArrayList;
        this.filelistDateTime = filelistDateTime;
        this.bitmaps = bitmaps;
        myMultimapvalue =  MainHistoryList.myMultimap;
        this.button = button;
        this.gridView =gridView;
    }

    @Override
    public int getCount() {
        return modelArrayListIMage.size();
    }

    @Override
    public Object getItem(int position) {
        return modelArrayListIMage.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A cell is inflated once, and its child views are kept in a ViewHolder stored as the
        // view's tag.
        if (convertView == null) {

            holder = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.file_lv_item, null, true);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            holder.tvAnimal = (TextView) convertView.findViewById(R.id.animal);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_media);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Captured for the worker thread and for the cell label.
        String folderName = modelArrayListIMage.get(position).getName();

        // The preview is the first photo of the cell's folder
        new Thread(new Runnable() {
            @Override
            public void run() {


                // Quotes and brackets are stripped and spaces become %20, so the split below
                // yields exactly two parts. For example, "/storage/a b.jpg" becomes "image
                // /storage/a%20b.jpg", and Uri.getPath later decodes it back to "/storage/a
                // b.jpg".
                String entry = "image " + myMultimapvalue.getFirst(folderName)
                        .replace("\"", "").replace("[", "").replace("]", "").replaceAll("\\u0020", "%20");

                String[] parts = entry.split(" ");

                // The "image" prefix is added just above, so this type check matches for every
                // entry.
                String type = parts[0].trim();
                String path = parts[1].trim();

                File n = new File(parts[1].trim());

                if (type.equalsIgnoreCase("image")) {
                    Uri uri = Uri.parse(path);
                    File file = new File(uri.getPath());
                    // If the file does not exist, the cell keeps whatever image it already had.
                    if (file.exists()) {

                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        // decodeFile returns null for a file it cannot decode, and no image is set
                        // in that case.
                        Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                        if (myBitmap != null) {

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.imageView.setImageBitmap(myBitmap);
                                }
                            });

                        }

                    }

                }

            }
        }).start();
        // The blue colour spans the whole folder name.
        Spannable wordToSpan = new SpannableString(folderName);
        wordToSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 0, wordToSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.tvAnimal.setText(wordToSpan);
        // The box is set from the model on every bind, so it always reflects the current
        // selection.
        holder.checkBox.setChecked(modelArrayListIMage.get(position).getSelected());
        // The keyed tag holds the cell view and the plain tag holds the position, which the click
        // handler uses to find its Model.
        holder.checkBox.setTag(R.integer.btnplusview, convertView);
        holder.checkBox.setTag(position);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View tempview = (View) holder.checkBox.getTag(R.integer.btnplusview);
                TextView tv = (TextView) tempview.findViewById(R.id.animal);
                Integer pos = (Integer) holder.checkBox.getTag();

                // Flips the flag of the stored Model in place, the same list FilePhotoActivityTest
                // reads.
                if (modelArrayListIMage.get(pos).getSelected()) {
                    modelArrayListIMage.get(pos).setSelected(false);
                } else {
                    modelArrayListIMage.get(pos).setSelected(true);
                }

                // Counts the ticked rows across the whole list. For example, 2 ticked of 5 sets
                // the label to "Selected (2)".
                List<Model> stList = modelArrayListIMage;
                ArrayList<Model> stList1 = new ArrayList<>();
                stList1.addAll(stList);



                List<String> stList2 = new ArrayList<>();
                for (int i = 0; i<stList1.size();i++) {

                    if (stList1.get(i).getSelected()) {
                        stList2.add(stList1.get(i).getName());
                    }
                }

                button.setText("Selected (" + stList2.size() + ")");


            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        return convertView;
    }


    private class ViewHolder {
        protected CheckBox checkBox;
        private TextView tvAnimal;
        private ImageView imageView;
    }
    /**
     * getFrameAtTime with no time argument returns a frame of the retriever's choosing, or null.
     * Any failure is rethrown as a Throwable carrying the original message, and the finally block
     * releases the retriever on both paths.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath)
            throws Throwable
    {
        Bitmap m_bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try
        {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            m_bitmap = mediaMetadataRetriever.getFrameAtTime();
        }
        catch (Exception e)
        {
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String p_videoPath)"
                    + e.getMessage());

        }
        finally
        {
            if (mediaMetadataRetriever != null)
            {
                mediaMetadataRetriever.release();
            }
        }
        return m_bitmap;
    }
    private String getColoredSpanned(String text, String color) {
        String input = "<font color=" + color + ">" + text + "</font>";
        return input;
    }
    /**
     * Joins the last-modified time, formatted as "dd-M-yyyy hh:mm" (a 12-hour clock with no AM/PM
     * marker and an unpadded month), with the size text from getStringSizeLengthFile.
     */
    public  String getCreationDetails(File file)
    {
        long lengthfile = file.length();


        String fileSize = getStringSizeLengthFile(lengthfile);

        long lastModified = file.lastModified();
        String dateTime = new SimpleDateFormat("dd-M-yyyy hh:mm").format(new Date(lastModified));
        return dateTime + " " + fileSize;
    }

    /**
     * Unlike the activity's version, 0 gives "No Details" and each result is prefixed with "Size :
     * "; the Kb form also has a leading space. For example, 2048 gives " Size : 2.00 Kb", and 1 TB
     * or more gives "".
     */
    public String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float kb = 1024.0f;
        float mb = kb * kb;
        float gb = mb * kb;
        float tb = gb * kb;
        if (size==0)
            return "No Details";

        if (size < mb)
            return " Size : " + df.format(size / kb) + " Kb";
        else if (size < gb)
            return "Size : " + df.format(size / mb) + " MB";
        else if (size < tb)
            return "Size : " + df.format(size / gb) + " GB";

        return "";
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
