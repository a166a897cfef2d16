/*
 * Backs a list of checkable file rows whose Model names hold a type word, a space and a file path.
 * getView parses each entry, shows the file name in blue with a grey line of the row's time text
 * and type, and starts a thread that builds a thumbnail: embedded art for music, a frame for video
 * and doc, a sampled decode for image and whatsapp. The bitmap is scaled and posted to the row's
 * ImageView on the UI thread. Ticking a checkbox flips that Model's selected flag, so callers read
 * selections from the list they passed in.
 */
package com.melriren.transfer.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class CustomAdapter extends BaseAdapter {
 
    private Context context;
    /**
     * These static fields are overwritten by every constructor call, so they hold the lists of the
     * most recently built adapter.
     */
    public static ArrayList<Model> modelArrayList;
    public static ArrayList<String> filelistDateTime; 
    public static ArrayList<Bitmap> bitmaps;
    /**
     * This adapter's own rows and labels, so that several adapters can show their lists at once.
     */
    private ArrayList<Model> rows;
    private ArrayList<String> rowDateTimes;
   

    public CustomAdapter(Context context, ArrayList<Model> modelArrayList,ArrayList<String> fileDateTime,ArrayList<Bitmap> bitmaps) {
 
        this.context = context;
        this.modelArrayList = modelArrayList;
        this.filelistDateTime = fileDateTime;
        this.bitmaps=bitmaps;
        this.rows = modelArrayList;
        this.rowDateTimes = fileDateTime;
    
    }

    /**
     * One view type per position means a row view is reused only for its own position. A late
     * thumbnail therefore lands on the row it was loaded for. An empty list still has one type.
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
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }


	@Override
public View getView(int position, View view, ViewGroup viewGroup) {
   
		
		final ViewHolder holder;
		View mView = view;
		
		// A recycled view carries its ViewHolder in its tag; with one view type per position it
		// only ever comes from this same position.
		if (mView == null) {
			holder = new ViewHolder();
			LayoutInflater vi =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			mView = vi.inflate(R.layout.lv_item, null,true);
			holder.checkBox = (CheckBox) mView.findViewById(R.id.cb);
			holder.tvAnimal = (TextView) mView.findViewById(R.id.animal);
			holder.imageView = (ImageView) mView.findViewById(R.id.imageView_media);
			mView.setTag(holder);
		} else {
			holder = (ViewHolder) mView.getTag();
		}
		
		// Strips quotes and brackets: ["music /sdcard/a.mp3"] becomes music /sdcard/a.mp3.
		String entry = rows.get(position).getName().replace("\"","").replace("[","").replace("]","");
		// The entry must hold a space; with none, index 1 below throws.
		String filename_path[]=entry.split(" ");
		final String type=filename_path[0].trim();
		final String path=filename_path[1].trim();
		final File imgFile = new  File(path);
		
			if(type.equalsIgnoreCase("music")) {
				
			// One new thread per getView call; the final holder lets the posted callback reach
			// this row's ImageView.
			new Thread(new Runnable() {

				public void run() {

					  BitmapFactory.Options bmOptions = new BitmapFactory.Options();

					bmOptions.inSampleSize=8;
					// fetch the embedded album art off the UI thread
					try {
						
						final Bitmap songImage = getAlbumArt(path);
						if (songImage != null) {
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									holder.imageView.setImageBitmap(getResizedBitmap(songImage, 50));									
								}
							});
							
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}).start();

			} 
			
			
			if(type.equalsIgnoreCase("video")) {
			new Thread(new Runnable() {

				public void run() {

					BitmapFactory.Options bmOptions = new BitmapFactory.Options();

					bmOptions.inSampleSize=8;
					// fetch a video frame off the UI thread
					try {
						
						final Bitmap frame = retriveVideoFrameFromVideo(path);
						if (frame != null) {
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
								holder.imageView.setImageBitmap(getResizedBitmap(frame, 50));								
								}
							});
							
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}).start();

			} 
			
			// Doc rows use the same frame retriever as video; a file it cannot open throws and is
			// caught below.
			if(type.equalsIgnoreCase("doc")) {
				new Thread(new Runnable() {

					public void run() {

						  BitmapFactory.Options bmOptions = new BitmapFactory.Options();

						bmOptions.inSampleSize=8;
						try {
							
							final Bitmap frame = retriveVideoFrameFromVideo(path);
							if (frame != null) {
								((Activity) context).runOnUiThread(new Runnable() {
									public void run() {
									holder.imageView.setImageBitmap(getResizedBitmap(frame, 50));								
									}
								});
								
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}).start();

				} 
			
			// "image" is matched ignoring case, but "whatsapp" must match exactly.
			if(type.equalsIgnoreCase("image") || type.equals("whatsapp")) {

			if(imgFile.exists()){
				
				new Thread(new Runnable() {

					public void run() {
						
			BitmapFactory.Options options = new BitmapFactory.Options();
			 // Decodes at one eighth of each side: a 4000x3000 photo comes back as 500x375.
			 options.inSampleSize = 8;
			 
			final Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),options);
			
		
			if (myBitmap!= null) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
					holder.imageView.setImageBitmap(getResizedBitmap(myBitmap, 50));								
					}
				});
				
			}
				
			}
						}).start();
		
			}
			
			}
		
		// The label is the text after the last slash with parentheses removed: /sdcard/a (1).jpg
		// gives a 1.jpg. An entry with no slash makes substring(-1) throw.
		String label=entry.substring(entry.lastIndexOf("/")).replace("/","").replace("(","").replace(")","").replaceAll("\\s+", " ");


		Spannable spannable =  new SpannableString(label);
		
	    spannable.setSpan(new ForegroundColorSpan(Color.BLUE), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    
	
		holder.tvAnimal.setText(spannable);
	
		// The labels are read at the same position, so they must stay parallel to the rows.
		Spannable spannable2=new SpannableString("\n"+rowDateTimes.get(position)+" ("+type+")");
		
		spannable2.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spannable2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable2.setSpan(new RelativeSizeSpan(0.8f), 0, spannable2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
	    holder.tvAnimal.append(spannable2);
		
		
		// The checkbox is set from the model on every bind, so a reused row never shows a stale
		// tick.
		holder.checkBox.setChecked(rows.get(position).getSelected());
		holder.checkBox.setTag(R.integer.btnplusview, mView);
		// The position is stored as the plain tag and read back in onClick to find the model to
		// toggle.
		holder.checkBox.setTag(position);
		holder.checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View tempview = (View) holder.checkBox.getTag(R.integer.btnplusview);

				TextView tv = (TextView) tempview.findViewById(R.id.animal);
				Integer pos = (Integer) holder.checkBox.getTag();

				// Toggles the flag on the adapter's own row list, which is the list the caller
				// passed in.
				if (rows.get(pos).getSelected()) {
					rows.get(pos).setSelected(false);
				} else {
					rows.get(pos).setSelected(true);
				}

			}
		});
		
		
		return mView;
}


/**
 * Returns a representative frame from getFrameAtTime, or null if none. Any exception is rethrown
 * as a Throwable with the cause's message appended; the retriever is released in both cases.
 */
public static Bitmap retriveVideoFrameFromVideo(String p_videoPath) throws Throwable
{
	
    Bitmap m_bitmap = null;
    MediaMetadataRetriever m_mediaMetadataRetriever = null;
    try
    {
    	m_mediaMetadataRetriever = new MediaMetadataRetriever();
    	m_mediaMetadataRetriever.setDataSource(p_videoPath);
    	m_bitmap = m_mediaMetadataRetriever.getFrameAtTime();
    }
    catch (Exception m_e)
    {
    	
        throw new Throwable("Exception in retriveVideoFrameFromVideo(String p_videoPath)"+ m_e.getMessage());        
    }
    
    finally
    {
        if (m_mediaMetadataRetriever != null)
        {
        	m_mediaMetadataRetriever.release();
        }
    }
    return m_bitmap;
}



private String getColoredSpanned(String text, String color) {
	// For text hi and color red this gives <font color=red>hi</font>.
	String input = "<font color=" + color + ">" + text + "</font>";
	return input;
}


/**
 * Returns the modification time formatted as dd-M-yyyy hh:mm, a space, then the size text from
 * getStringSizeLengthFile.
 */
public String getCreationDetails(File myFileName){

	String stringSizeLengthFile = getStringSizeLengthFile(myFileName.length());

	long lastModDate = myFileName.lastModified();

	Date fileDate = new Date(lastModDate);

	String strDate = new SimpleDateFormat("dd-M-yyyy hh:mm").format(fileDate);

	return strDate+" "+stringSizeLengthFile;
}

/**
 * Fits the image inside a maxSize square keeping its aspect ratio: 400x200 with 50 gives ratio 2
 * and 50x25; 200x400 gives ratio 0.5 and 25x50.
 */
public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
    int width = image.getWidth();
    int height = image.getHeight();

    float ratioBitmap = (float) width / (float) height;

    int finalWidth = maxSize;
    int finalHeight = maxSize;
    if (ratioBitmap > 1) {
        finalHeight = (int) ((float)maxSize / ratioBitmap);
    } else {
        finalWidth = (int) ((float)maxSize * ratioBitmap);
    }
    image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
    return image;
}


public String getStringSizeLengthFile(long size) {

	DecimalFormat df = new DecimalFormat("0.00");

	float sizeKb = 1024.0f;
	float sizeMb = sizeKb * sizeKb;
	float sizeGb = sizeMb * sizeKb;
	float sizeTerra = sizeGb * sizeKb;


	// Sizes below 1 MiB are shown in Kb, with a leading space: 1536 gives " Size : 1.50 Kb";
	// 3145728 gives "Size : 3.00 MB". Zero gives "No Details" and anything from 1 TiB up gives an
	// empty string.
	if(size==0)
		return "No Details";

	if(size < sizeMb)
		return " Size : " + df.format(size / sizeKb)+ " Kb";
	else if(size < sizeGb)
		return  "Size : " + df.format(size / sizeMb) + " MB";
	else if(size < sizeTerra)
		return "Size : " + df.format(size / sizeGb) + " GB";

	return "";
}


/**
 * A file with no embedded picture makes art null; decoding it throws, the catch swallows that and
 * null is returned. A setDataSource failure is outside the try and reaches the caller's catch.
 */
private Bitmap getAlbumArt(String path){	
	
	// Each row's thread has its own retriever and image, so no row gets another's.
	MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
	metaRetriver.setDataSource(path);
	Bitmap songImage = null;
			
	try {
		byte[] art = metaRetriver.getEmbeddedPicture();
		metaRetriver.release();
		songImage = BitmapFactory.decodeByteArray(art, 0,art.length);
		
	} 
	catch (Exception e){ 
		
	}
	
	return songImage;
}
		
/**
 * Holds the row's three views in the row's tag, so a reused row skips the findViewById lookups.
 */
private class ViewHolder {
	
	protected CheckBox checkBox;
	private TextView tvAnimal;
	private ImageView imageView;
	
}
 
}
