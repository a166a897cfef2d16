/*
 * Binds video rows to grid cells: each Model name holds "type path", getView splits it, loads a
 * frame on a separate thread for video or music rows and posts it to the cell's image, and shows
 * filelistDateTime at the same index as the caption. The checkbox and a color tint mirror the
 * Model's selected flag, and clicking a cell toggles both. The constructor stores the lists in
 * static fields, so the newest adapter's lists replace the previous ones class-wide.
 */
package com.melriren.transfer.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoCustomAdapter extends BaseAdapter  {

    /**
     * Static, so code elsewhere that reads it sees the rows of the most recently built adapter.
     */
    public static ArrayList<Model> modelArrayListVideo;
    private Context context;
    public static ArrayList<String> filelistDateTime;
    MediaMetadataRetriever metaRetriver;
    byte[] art;
    Bitmap songImage;
    public static  ArrayList<Bitmap> bitmaps;
    public VideoCustomAdapter(Context context, ArrayList<Model> modelArrayListVideo,ArrayList<String> filelistDateTime,  ArrayList<Bitmap> bitmaps) {

        this.context = context;
        this.modelArrayListVideo = modelArrayListVideo;
        this.filelistDateTime = filelistDateTime;
        this.bitmaps=bitmaps;
    }

    /**
     * Giving each position its own view type means a recycled view only returns to the same
     * position. A late thumbnail therefore lands on the row it was loaded for. An empty list still
     * has one type.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        // Positions run from 0 to getCount() - 1, which stays within the count getViewTypeCount
        // reports.
        return position;
    }

    @Override
    public int getCount() {
        return modelArrayListVideo.size();
    }

    @Override
    public Object getItem(int position) {
        return modelArrayListVideo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A new cell is inflated once and its holder stored as the tag; a recycled cell reuses
        // that holder.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.lv_item, null, true);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb);
            holder.tvAnimal = (TextView) view.findViewById(R.id.animal);
            holder.imageView = (ImageView) view.findViewById(R.id.imageView_media);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String entry=modelArrayListVideo.get(i).getName();
        // The limit of 2 keeps spaces inside the path: "video /sdcard/My Clip.mp4" gives "video"
        // and "/sdcard/My Clip.mp4". An entry with no space has no second element and fails on the
        // next line.
        String[] separated = entry.split(" ",2);
        String type=separated[0].trim();
        // The path is a file path as it is, spaces, "#", "?" and "%" included.
        String path=separated[1].trim();
        final File f=new File(path);

        // Every bind starts a new thread for video or music rows; other types keep whatever image
        // the cell had.
        if(type.equalsIgnoreCase("video") || type.equalsIgnoreCase("music")) {
            final ViewHolder finalHolder = holder;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    options.inSampleSize = 8;
                    try {
                        // A null frame leaves the image unchanged; errors are caught below and
                        // printed.
                        final Bitmap bitmap =retriveVideoFrameFromVideo(path);
                        if (bitmap != null) {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finalHolder.imageView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
            thread.start();
        }

        holder.tvAnimal.setText(filelistDateTime.get(i));
        boolean selected=modelArrayListVideo.get(i).getSelected();
        holder.checkBox.setChecked(selected);
        setImageColor(holder.imageView,R.color.colorwhatsapp,selected);

        // The untagged tag carries the bound position, which the click handler reads so a recycled
        // cell acts on its current row.
        holder.checkBox.setTag(R.integer.btnplusview, view);
        holder.checkBox.setTag(i);
        final ViewHolder finalHolder1 = holder;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer pos = (Integer) finalHolder1.checkBox.getTag();
                // The checkbox is set to the inverse of the model before the flag is flipped
                // below, so both end up equal.
                finalHolder1.checkBox.setChecked(!modelArrayListVideo.get(pos).getSelected());
                if (modelArrayListVideo.get(pos).getSelected()) {
                    modelArrayListVideo.get(pos).setSelected(false);
                    setImageColor(finalHolder1.imageView,R.color.colorwhatsapp,false);
                } else {
                    modelArrayListVideo.get(pos).setSelected(true);
                    setImageColor(finalHolder1.imageView,R.color.colorwhatsapp,true);
                }
            }
        });

           return view;
    }

    /**
     * A selected image gets colorwhatsapp multiplied over it; an unselected one has its filter
     * cleared.
     */
    private void setImageColor(final ImageView imageView, final int color, final boolean isSelectedPicture) {
        // A view is changed on the UI thread only.
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSelectedPicture) {
                    imageView.setColorFilter(context.getResources().getColor(R.color.colorwhatsapp), PorterDuff.Mode.MULTIPLY);
                } else {
                    imageView.setColorFilter(null);
                }
            }
        });
    }

    private class ViewHolder {
        private ImageView imageView;
        private TextView tvAnimal;
        protected CheckBox checkBox;
    }

    //Method To display video images via builtin method
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;

        File f=new File(videoPath);
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();

            mediaMetadataRetriever.setDataSource(f.getAbsolutePath());
            //   Create thumbnail from this method
            bitmap = mediaMetadataRetriever.getFrameAtTime();

        } catch (Exception e) {
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String p_videoPath)"+ e.getMessage());
        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }
    private String getColoredSpanned(String text, String color) {
        // For text "A" and color "#ff0000" this gives "<font color=#ff0000>A</font>".
        String input = "<font color=" + color + ">" + text + "</font>";
        return input;
    }


    /**
     * Same date format as VideoActivity's captions, but the size comes from this class's
     * formatter, so a zero-length or missing file reads "No Details".
     */
    public String  getCreationDetails(File fileCreationDetails){
        String fileSize = getStringSizeLengthFile(fileCreationDetails.length());
        Date lastModDate = new Date(fileCreationDetails.lastModified());
        SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy hh:mm");// Set your date format

        String dateModified = sdf.format(lastModDate);// Get Time

        return dateModified + " " +fileSize;
    }
    /**
     * Differs from VideoActivity's static version: zero gives "No Details" and results carry a
     * "Size : " prefix, with a leading space in the Kb case; 2048 gives " Size : 2.00 Kb".
     */
    public String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMo = sizeKb * sizeKb;
        float sizeGo = sizeMo * sizeKb;
        float sizeTerra = sizeGo * sizeKb;
        if(size==0){
            return "No Details";
        }
        if (size < sizeMo)
            return " Size : " + df.format(size / sizeKb) + " Kb";
        else if (size < sizeGo)
            return "Size : "+df.format(size / sizeMo) + " MB";
        else if (size < sizeTerra)
            return "Size : " +df.format(size / sizeGo) + " GB";

        return "";
    }
    /**
     * Failures while reading or decoding the picture are swallowed, so the previous songImage
     * value, possibly null, can be returned.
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
