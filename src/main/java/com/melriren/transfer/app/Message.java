/*
 * Shows the given text in a long toast.
 */
package com.melriren.transfer.app;

import android.content.Context;
import android.widget.Toast;

public class Message {
	public static void message(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
