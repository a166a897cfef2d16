/*
 * Lists device names, one freshly inflated row per name, with the last word of each name enlarged
 * and coloured and a this-device icon on names containing "You". The row count is cached in size
 * instead of being read from the list. The two-argument constructor sets it and
 * notifyDataSetChanged refreshes it, so after changing the list a caller must call
 * notifyDataSetChanged or the view keeps the old count.
 */
package com.melriren.transfer.app;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomTpaListAdapter extends ArrayAdapter<String>{

	private final Activity context;
	private ArrayList<String> itemname;
	private int size=0;
	private String sntFlag;

	public CustomTpaListAdapter(Activity context, ArrayList<String> itemname1) 
	{
		super(context, R.layout.tpa_list_view, itemname1);
		this.context = context;
		this.itemname = itemname1;
		size=itemname1.size();
	}

	/**
	 * Leaves size at 0: built with three names, getCount returns 0 until notifyDataSetChanged is
	 * called. itemname2 is not kept; Tag is stored in sntFlag.
	 */
	public CustomTpaListAdapter(Activity context, ArrayList<String> itemname1,ArrayList<String> itemname2,String Tag) 
	{
		super(context, R.layout.tpa_list_view, itemname1);
		this.context = context;
		this.itemname = itemname1;
		this.sntFlag=Tag;
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-reads the list size before the base class tells the view to redraw.
		this.size = itemname.size();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public View getView(int position,View view,ViewGroup parent) 
	{
		LayoutInflater inflater=context.getLayoutInflater();
		View rowView=inflater.inflate(R.layout.tpa_list_view, null,true);

		TextView txtTitle = (TextView) rowView.findViewById(R.id.device_name);
		String devicename = itemname.get(position);

		// Plain case-sensitive substring test, so a name like Your Phone also gets the icon.
		if(devicename.contains("You"))
		{
			ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView_wifiicon);

			imageView.setImageResource(R.drawable.iconthisdevice);

		}
		// The span runs from the last space to the end: "Device A" gives dpos 6 and spans " A". A
		// name with no space is one word, and spans whole.
		int dpos = Math.max(0, devicename.lastIndexOf(" "));


		Spannable spannable = new SpannableString(devicename);

		BackgroundColorSpan Span = new BackgroundColorSpan(Color.BLACK);

		spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorwhatsapp)), dpos, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Flag 0 gives default span behaviour; only the range matters here.
		spannable.setSpan(new RelativeSizeSpan(1.2f), dpos, spannable.length(), 0);

		txtTitle.setText(spannable);



		return rowView;
	}


}
