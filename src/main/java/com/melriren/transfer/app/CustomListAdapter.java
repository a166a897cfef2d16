/*
 * Shows an array of Modelbean settings as rows of a label and a checkbox, ticked only when the
 * bean's value is exactly 1. getView inflates a fresh row on every call and ignores convertView.
 * The checkbox only mirrors the bean; nothing here writes a tick back.
 */
package com.melriren.transfer.app;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

public class CustomListAdapter extends ArrayAdapter<Modelbean> {

	 Context context;
	 Modelbean[] modelItems = null;
	
	 public CustomListAdapter(Context context, Modelbean[] modelItems) {
         super(context, R.layout.porsettings, modelItems);
         this.context = context;
     	this.modelItems = modelItems;
         
         }
	
	 
	 
	 
	 @Override
     public View getView(int position, View convertView, ViewGroup parent) {
         // The context passed to the constructor must be an Activity, or this cast fails.
         LayoutInflater inflater = ((Activity) context).getLayoutInflater();
         View rowView = inflater.inflate(R.layout.porsettings, parent, false);
         TextView txtTitle = (TextView) rowView.findViewById(R.id.textView1);
         CheckBox checkTitle = (CheckBox) rowView.findViewById(R.id.checkBox1);
         txtTitle.setText(modelItems[position].getName());
         if(modelItems[position].getValue()==1)
         	checkTitle.setChecked(true);
         else
        	 checkTitle.setChecked(false);

         return rowView;
     }

}
