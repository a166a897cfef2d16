/*
 * Binds music rows to a grid. Each row shows a label from filelistDateTime, a checkbox and, for
 * names of type "music", album art loaded on a background thread. The row's Model carries the
 * selected flag; clicking a row flips the checkbox and the flag together and tints the image while
 * it is selected. The lists given to the constructor go into static fields, so the newest
 * adapter's lists replace any earlier ones. The context must be an Activity, because thumbnails
 * and tints are posted through its runOnUiThread.
 */
package com.melriren.transfer.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MusicCustomAdapter extends BaseAdapter {
    private Context context;


    /**
     * Row models indexed by position. These are the caller's own Model objects, so selection
     * changes made here are visible to the caller.
     */
    public static ArrayList<Model> modelArrayListMusic;
    /**
     * Row labels read by position; they must have at least as many entries as modelArrayListMusic,
     * or getView throws for the extra rows.
     */
    public static ArrayList<String> filelistDateTime;
    public static ArrayList<Bitmap> bitmaps;


    public MusicCustomAdapter(Context context, ArrayList<Model> modelArrayList, ArrayList<String> filelistDateTime, ArrayList<Bitmap> bitmaps) {

        this.context = context;
        this.modelArrayListMusic = modelArrayList;
        this.filelistDateTime = filelistDateTime;
        this.bitmaps = bitmaps;
    }


    /**
     * Each position is its own view type, so a recycled view is only ever handed back to the same
     * row. This keeps a thumbnail loaded for one row off another. An empty list still has one type.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return modelArrayListMusic.size();
    }

    @Override
    public Object getItem(int i) {
        return modelArrayListMusic.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row has id 0; rows are told apart by position, which the click handler reads from
        // the checkbox tag.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        // The holder is stored as the view's tag, so a reused view skips the findViewById lookups.
        if (view == null) {

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.lv_item, null, true);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb);
            holder.tvAnimal = (TextView) view.findViewById(R.id.animal);
            holder.imageView = (ImageView) view.findViewById(R.id.imageView_media);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        String values = modelArrayListMusic.get(i).getName();

        // Names have the form "type path": "music /sdcard/Music/a b.mp3" splits into "music" and
        // "/sdcard/Music/a b.mp3". A name without a space leaves str[1] missing and throws.
        String str[] = values.split(" ", 2);
        String type = str[0].trim();
        String paths = str[1].trim();
        // Spaces become %20 so the path parses as a URI in getAlbumArt, where Uri.getPath decodes
        // them back: "a b.mp3" becomes "a%20b.mp3" and then "a b.mp3" again.
        paths = paths.replaceAll("\\u0020", "%20");
        final String path = paths;
        final File file = new File(paths);

        final ViewHolder finalHolder = holder;

        if (type.equalsIgnoreCase("music")) {


            // Each bind of a music row starts a new thread. Any failure inside it, including one
            // from setDataSource, is caught there, and the row keeps its current image.
            new Thread(new Runnable() {
                public void run() {


                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 8;

                    try {

                       final Bitmap thumb =  getAlbumArt(path);

                        // Only a decoded picture is posted, and the ImageView is changed on the UI
                        // thread.
                        if (thumb != null)
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    finalHolder.imageView.setImageBitmap(thumb);
                                }
                            });

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }).start();


        }
        holder.tvAnimal.setText(filelistDateTime.get(i));


        final boolean selected = modelArrayListMusic.get(i).getSelected();
        holder.checkBox.setChecked(selected);

        // The tint is reapplied from the stored flag on every bind, so a rebound view shows the
        // current selection.
        setImageColor(holder.imageView, R.color.colorwhatsapp, selected);


        holder.checkBox.setTag(R.integer.btnplusview, view);
        // The checkbox tag holds the position of this bind, so the click handler acts on the row
        // this view was last bound to.
        holder.checkBox.setTag(i);
        final ViewHolder finalHolder1 = holder;
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Integer pos = (Integer) finalHolder1.checkBox.getTag();


                // The checkbox is set from the old flag first; then the flag and the tint take the
                // same new value. For example, an unchecked row becomes checked, selected and
                // tinted.
                finalHolder1.checkBox.setChecked(!modelArrayListMusic.get(pos).getSelected());

                if (modelArrayListMusic.get(pos).getSelected()) {

                    modelArrayListMusic.get(pos).setSelected(false);
                    setImageColor(finalHolder1.imageView, R.color.colorwhatsapp, false);
                } else {
                    modelArrayListMusic.get(pos).setSelected(true);
                    setImageColor(finalHolder1.imageView, R.color.colorwhatsapp, true);

                }


            }

        });


        return view;

    }

    /**
     * A selected row gets a MULTIPLY filter in colorwhatsapp; an unselected row has any filter
     * removed.
     */
    private void setImageColor(final ImageView imageView, final int id, final boolean isSelectedPicture) {

        // A view is changed on the UI thread only.
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {

                if (isSelectedPicture)
                    imageView.setColorFilter(context.getResources().getColor(R.color.colorwhatsapp), PorterDuff.Mode.MULTIPLY);
                else imageView.setColorFilter(null);

            }
        });


    }

    private class ViewHolder {

        protected CheckBox checkBox;
        private TextView tvAnimal;
        private ImageView imageView;

    }


    /**
     * getFrameAtTime with no time leaves the choice of frame to the retriever. Any exception is
     * rethrown as a Throwable that carries its message, and the finally block releases the
     * retriever on both paths.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String p_videoPath)" + e.getMessage());
        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

    /**
     * For example, ("Hi", "#ff0000") gives "<font color=#ff0000>Hi</font>".
     */
    private String getColoredSpanned(String text, String color) {
        String input = "<font color=" + color + ">" + text + "</font>";
        return input;
    }


    /**
     * Joins the modification time, formatted as 12-hour "dd-M-yyyy hh:mm" with no AM or PM, and
     * this class's size text. For a 1536-byte file the time is followed by two spaces and "Size :
     * 1.50 Kb".
     */
    public String getCreationDetails(File file) {

        String fileSize = getStringSizeLengthFile(file.length());
        Date lastModDate = new Date(file.lastModified());
        DateFormat formatter = new SimpleDateFormat("dd-M-yyyy hh:mm");
        String date_modify = formatter.format(lastModDate);

        fileSize = date_modify + " " + fileSize;
        return fileSize;
    }

    /**
     * Uses the same unit choice as MusicActivity's version but adds labels: 0 gives "No Details",
     * 1536 gives " Size : 1.50 Kb", 2,097,152 gives "Size : 2.00 MB", and 1 TB or more gives an
     * empty string.
     */
    public String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;

        if (size == 0)
            return "No Details";
        else if (size < sizeMb)
            return " Size : " + df.format(size / sizeKb) + " Kb";
        else if (size < sizeGb)
            return "Size : " + df.format(size / sizeMb) + " MB";
        else if (size < sizeTerra)
            return "Size : " + df.format(size / sizeGb) + " GB";

        return "";
    }


    /**
     * Each call has its own retriever and image, so missing artwork returns null and threads of
     * other rows cannot change the result. A null art array throws inside the try, and the caller
     * then skips the image update.
     */
    private Bitmap getAlbumArt(String imageUrl) {

        Uri uri = Uri.parse(imageUrl);
        File file = new File(uri.getPath());

        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        // setDataSource sits outside the try, so a missing or unreadable file throws to the
        // caller, whose Throwable handler then skips the row.
        metaRetriver.setDataSource(file.getAbsolutePath());

        Bitmap songImage = null;
        try {
            byte[] art = metaRetriver.getEmbeddedPicture();
            // The retriever is released once the bytes are read; decoding needs only the byte
            // array.
            metaRetriver.release();
            songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (Exception e) {


        }

        return songImage;
    }
}
