/*
 * Binds each Model in a shared list to a grid cell with a video thumbnail, a date and size label
 * and a checkbox, and toggles the Model's selection when the cell is tapped. The constructor
 * stores the Models, labels and bitmaps in static fields, so each new adapter replaces these lists
 * for all instances. getView splits each name into a type and a path. Rows typed "whatsappvideo"
 * get a frame from retriveVideoFrameFromVideo on a new thread, which is posted back to the UI
 * thread. setImageColor tints selected cells, and the helpers format a file's date and size.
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

public class WhatsAppVideoCustomAdapter extends BaseAdapter {
    /**
     * This is the same list object the fragment holds, so toggling a Model here changes what the
     * fragment later hands to CustomAdapter.
     */
    public static ArrayList<Model> modelArrayListWhatsAppVideo;
    public static ArrayList<Bitmap> bitmaps;
    /**
     * Read by row position alongside modelArrayListWhatsAppVideo. It needs at least getCount
     * entries, or getView throws IndexOutOfBoundsException.
     */
    public static ArrayList<String> filelistDateTime;
    private Context context;
    MediaMetadataRetriever metaRetriver;
    byte[] art;
    Bitmap songImage;

    public WhatsAppVideoCustomAdapter(Context context, ArrayList<Model> modelArrayList, ArrayList<String> filelistDateTime, ArrayList<Bitmap> bitmaps) {

        this.context = context;
        WhatsAppVideoCustomAdapter.modelArrayListWhatsAppVideo = modelArrayList;
        this.filelistDateTime = filelistDateTime;
        this.bitmaps = bitmaps;
    }


    /**
     * One view type per position means a recycled convertView is only ever the one built for that
     * same position. A grid rejects a count below 1, so an empty list still has one type.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getCount() {
        return modelArrayListWhatsAppVideo.size();
    }

    @Override
    public Object getItem(int position) {
        return modelArrayListWhatsAppVideo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, and no stable ids are declared.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A holder is made and the layout inflated only when no view exists yet. Otherwise the
        // cached child views come back from the tag.
        if (convertView == null) {

            holder = new ViewHolder();

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.lv_item, null, true);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            holder.tvAnimal = (TextView) convertView.findViewById(R.id.animal);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_media);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // entries are stored as "<type> <path>"
        String entry = modelArrayListWhatsAppVideo.get(position).getName();
        // Limit 2 keeps any spaces inside the path. An entry with no space leaves parts[1]
        // missing, and the access throws ArrayIndexOutOfBoundsException.
        String parts[] = entry.split(" ", 2);
        String filetype = parts[0].trim();
        // Strips quotes and square brackets. For example, "[a b.mp4]" becomes "a b.mp4".
        final String filePath = parts[1].trim().replace("\"", "").replace("[", "").replace("]", "");
        final File file = new File(filePath);
        if (filetype.equalsIgnoreCase("whatsappvideo")) {
            // Every getView call on a video row starts one new thread, even when the cell already
            // shows its thumbnail. Each position has its own view type, so this holder belongs to
            // this row, and a frame that arrives late still lands in the right cell.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 8;
                    try {
                        bitmap = retriveVideoFrameFromVideo(filePath);
                        if (bitmap != null) {
                            final Bitmap finalBitmap = bitmap;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalBitmap != null) {
                                        holder.imageView.setImageBitmap(finalBitmap);
                                    }
                                }
                            });
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }).start();
        }
        holder.tvAnimal.setText(filelistDateTime.get(position));
        boolean selected = modelArrayListWhatsAppVideo.get(position).getSelected();
        holder.checkBox.setChecked(selected);
        setImageColor(holder.imageView,R.color.colorwhatsapp,selected);
        // The keyed tag keeps the row view. The plain tag set next holds the position that the
        // click handler reads back.
        holder.checkBox.setTag(R.integer.btnplusview, convertView);
        holder.checkBox.setTag(position);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Integer pos = (Integer) holder.checkBox.getTag();
                // toggle is the new state, and the checkbox takes it first. The if/else then flips
                // the Model and the tint to match. For an unselected row, toggle is true, the
                // checkbox becomes checked and the Model becomes selected.
                boolean toggle = !modelArrayListWhatsAppVideo.get(pos).getSelected();
                holder.checkBox.setChecked(toggle);
                if(modelArrayListWhatsAppVideo.get(pos).getSelected()){
                    modelArrayListWhatsAppVideo.get(pos).setSelected(false);
                    setImageColor(holder.imageView,R.color.colorwhatsapp,false);
                }else{
                    modelArrayListWhatsAppVideo.get(pos).setSelected(true);
                    setImageColor(holder.imageView,R.color.colorwhatsapp,true);
                }
            }
        });

        return convertView;
    }

    /**
     * When selected, applies the colorwhatsapp tint with MULTIPLY; otherwise it clears any filter.
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    private void setImageColor(final ImageView imageView, final int colorId,final boolean isSelectedPicture){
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
    /**
     * Loads the source, takes a frame with getFrameAtTime, and releases the retriever in finally,
     * whether or not that worked. Any Exception is rethrown as a plain Throwable whose message
     * ends with the cause's message, so callers must catch Throwable.
     */
    public static Bitmap retriveVideoFrameFromVideo(String p_videoPath)
            throws Throwable {
        Bitmap m_bitmap = null;
        MediaMetadataRetriever m_mediaMetadataRetriever = null;
        try {
            m_mediaMetadataRetriever = new MediaMetadataRetriever();
            m_mediaMetadataRetriever.setDataSource(p_videoPath);
            m_bitmap = m_mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception m_e) {
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String p_videoPath)"+ m_e.getMessage());
        } finally {
            if (m_mediaMetadataRetriever != null) {
                m_mediaMetadataRetriever.release();
            }
        }
        return m_bitmap;
    }
    /**
     * Caches a cell's checkbox, text and image, so a reused view skips the findViewById lookups.
     */
    private class ViewHolder {
        protected CheckBox checkBox;
        private TextView tvAnimal;
        private ImageView imageView;
    }

    /**
     * Wraps the text in an HTML font tag: ("hi", "#ff0000") gives <font color=#ff0000>hi</font>.
     */
    private String getColoredSpanned(String text, String color) {
        String input = "<font color=" + color + ">" + text + "</font>";
        return input;
    }


    /**
     * Joins the modification time, formatted on a 12-hour clock with no AM/PM marker, with the
     * size label. For a 2048-byte file this gives the date, two spaces and "Size : 2.00 Kb",
     * because the Kb branch adds its own leading space.
     */
    public String getCreationDetails(File file) {
        String size = getStringSizeLengthFile(file.length());
        Date lastModDate = new Date(file.lastModified());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-M-yyyy hh:mm");
        String date = simpleDateFormat.format(lastModDate);
        return date + " " + size;
    }

    /**
     * Zero bytes gives "No Details". Any other size is divided by powers of 1024 and shown with
     * two decimals: 3,145,728 gives "Size : 3.00 MB". Sizes of 1024^4 bytes or more return an
     * empty string.
     */
    public String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        if (size == 0) {

            return "No Details";

        } else {
            float sizeKb = 1024.0f;
            float sizeMb = sizeKb * sizeKb;
            float sizeGb = sizeMb * sizeKb;
            float sizeTerra = sizeGb * sizeKb;


            if (size < sizeMb)
                return " Size : " + df.format(size / sizeKb) + " Kb";
            else if (size < sizeGb)
                return "Size : " + df.format(size / sizeMb) + " MB";
            else if (size < sizeTerra)
                return "Size : " + df.format(size / sizeGb) + " GB";

            return "";
        }
    }

    /**
     * Works like the fragment's helper: a failure in getEmbeddedPicture or in decoding is
     * swallowed, and the previous songImage, or null, is returned.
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
