/*
 * Exports the device's contacts to a two-column CSV of name and phone number, and imports such a
 * CSV back into the contacts provider, both on the IntentService worker thread. onHandleIntent
 * picks the job by extra: "createcsv" runs createCSV into MainActivity.path, and otherwise
 * "readcsv" runs readFileData from a fixed path under external storage. Export walks the contacts
 * table in display-name order and asks getPrimaryNumber for each contact's number. Import splits
 * each line on commas and hands name and number to addContactDetails, which inserts one raw
 * contact with a name row and a mobile phone row in one batch.
 */
package com.melriren.transfer.app;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactIntentService extends IntentService {

   
	public static final String PARAM_IN_MSG = "createcsv";
	public static final String PARAM_OUT_MSG = "readcsv";
	/**
	 * Set by createCSV: true once at least one contact row was written, false when the contacts
	 * query returned no rows.
	 */
	private boolean csv_status=false;
	/**
	 * Reassigned by every getPrimaryNumber query and closed in that method's finally block.
	 */
	private Cursor cursor;

	public ContactIntentService() {
		super("ContactIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String msg = intent.getStringExtra(PARAM_IN_MSG) + " " + DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis());
		// The export extra is tested first, so an intent carrying both extras only exports.
		if (intent.hasExtra(PARAM_IN_MSG)) {
			// The directory must exist before createCSV opens its FileWriter; otherwise the open
			// fails and createCSV returns with nothing written.
			new File(MainActivity.path).mkdirs();
			createCSV();
		} else if (intent.hasExtra(PARAM_OUT_MSG)) {
			try {
				// FileNotFoundException comes from opening the reader, when the file exists but
				// cannot be opened.
				readFileData();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * When Contacts is ticked and the CSV exists, the list a sender saves also carries
	 * "contacts <the CSV's path>".
	 */
	static void addContactsEntry(Context context, List<String> entries) {
		if (sendsContacts(context)) {
			// Same directory and file name that createCSV writes, so the entry points at the
			// exported CSV.
			entries.add("contacts " + new File(MainActivity.path, "my_test_contact.csv").getPath());
		}
	}

	/** Whether Contacts is ticked and its CSV exists, so that a sender hands the CSV on. */
	static boolean sendsContacts(Context context) {
		return new TransferUtlilites(context).getFromSP("contacts")
				&& new File(MainActivity.path, "my_test_contact.csv").exists();
	}

	/**
	 * Batch of three inserts: a raw contact with null account type and name, then a name row and a
	 * home phone row. Back reference 0 gives both data rows the ID of the raw contact created by
	 * operation 0. Any failure is printed and swallowed, so callers get no signal.
	 */
	private void addContact(String name, String number ) {

    	ArrayList<ContentProviderOperation> cpoList = new ArrayList<ContentProviderOperation>();
 

    	cpoList.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
    			.withValue(RawContacts.ACCOUNT_TYPE, null)
    			.withValue(RawContacts.ACCOUNT_NAME, null).build());
    
    	cpoList.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
    			.withValueBackReference(Data.RAW_CONTACT_ID, 0)
    			.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
    			.withValue(StructuredName.FAMILY_NAME, name).build());
    	cpoList.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
    			.withValueBackReference(Data.RAW_CONTACT_ID, 0)
    			.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
    			.withValue(Phone.NUMBER, number)
    			.withValue(Phone.TYPE, Phone.TYPE_HOME).build());
    	          
    	try {
			// The name goes into FAMILY_NAME here, unlike addContactDetails, which uses
			// DISPLAY_NAME.
			getContentResolver().applyBatch(ContactsContract.AUTHORITY,cpoList);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
     
    }
	
	
	
	private void readFileData() throws FileNotFoundException {
				
		
		String line;
		String key,value;
		
		
		File file = new File(Environment.getExternalStorageDirectory() + File.separator +"/MelriRenApp/Media/my_test_contact.csv");
		
	
		if(file.exists()==true){
			
			BufferedReader br = new BufferedReader(new FileReader(file));
			try {
				// Every line, including the first, is treated as a contact row.
				while ((line = br.readLine()) != null) {
					
				
				// use comma as separator
				      String[] array = line.split(",");

					  			
						
						// A line with fewer than two comma-separated fields throws on array[1]; it
						// is logged here and the loop moves to the next line.
						try {
							
							// Quotes are stripped: the line "Ann Lee","555" gives key Ann Lee and
							// value 555.
							key=array[0].replace("\"", "");
							value=array[1].replace("\"", "");
																					
							
							addContactDetails(key,value);
							
							
						}

						catch (Exception e) {
							Log.e("Problem", e.toString());
						}
			}
			// Reached only after the whole file was read; an IOException skips it and ends the
			// call unchecked through the catch below.
			br.close();
				   
			}
			
			catch (IOException e) {
				throw new RuntimeException("Error in reading CSV file: " + e);
			}
		
				}
		else
		{
			// No import takes place when the file is absent.
			Toast.makeText(getApplicationContext(), "file not exists", Toast.LENGTH_SHORT).show();
		}
		
	}
	private void addContactDetails(String contactName,String phoneNumber ) {
		
		ArrayList<ContentProviderOperation> cpoList = new ArrayList<ContentProviderOperation>();
		// Always 0, since the list is still empty; both data rows use it to take the new raw
		// contact's ID from the first operation's result.
		int contactIndex = cpoList.size();
		// Ties the raw contact to the fixed account type and name given here, rather than to a
		// null account as addContact does.
		cpoList.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone")
				.withValue(RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone")
				.build());

		cpoList.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, contactIndex)
				.withValue(Data.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, contactName).build());
		cpoList.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, contactIndex)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER,phoneNumber)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		// Only these two checked exceptions are caught here; anything else reaches the per-line
		// catch in readFileData, so one bad row does not stop the import.
		try {
			
			// Store the contacts in device database
			getContentResolver().applyBatch(ContactsContract.AUTHORITY,cpoList);

		} catch (RemoteException exp) {
		
			exp.printStackTrace();
		} catch (OperationApplicationException exp) {
			exp.printStackTrace();
		}
		
	}
	
	
	
	
	
	private void createCSV() {
		
		CSVWriter writer = null;
		try {
			writer = new CSVWriter(new FileWriter(MainActivity.path+"/my_test_contact.csv"));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Projection limited to the ID and display name; the number comes from a separate query
		// per contact.
		String[] columnNames = { Contacts._ID, Contacts.DISPLAY_NAME};
		// write the column names to the file
		writer.writeColumnNames();
		
		// query the contacts table
	
		 Cursor contactsCursor = getContentResolver().query(Contacts.CONTENT_URI, columnNames,null, null,Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		
			// On an empty contacts table only the column names are written.
			if (contactsCursor.moveToFirst()) {
				do {
					// The ID is read as text and parsed into a long for the phone lookup in
					// getPrimaryNumber.
					long id = Long.parseLong(contactsCursor.getString(contactsCursor.getColumnIndex(Contacts._ID)));
					String name = contactsCursor.getString(contactsCursor.getColumnIndex(Contacts.DISPLAY_NAME));
					String phoneNumber=getPrimaryNumber(id);
					// Two columns, name and number: "Ann Lee" with "555" gives ["Ann Lee","555"].
					// A contact with no usable number gets the text "null".
					String[] row={name.trim(), String.valueOf(phoneNumber)};
					writer.writeNext(row);
					
				} while (contactsCursor.moveToNext());
				csv_status=true;
			}
			else
			{
				csv_status=false;
			}
			contactsCursor.close();
	
		if (writer != null) {
			try {
				// Closing flushes what writeNext buffered; an IOException here is only logged.
				writer.close();
			} catch (IOException e) {
				Log.w("Test", e.toString());
			}
		}

	}
	
	
	/**
	 * Returns the first phone row, in provider order, whose type is mobile, home or work, or null
	 * when none matches or the query throws. Rows of other types are passed over: for types other
	 * "111", work "222", mobile "333" the result is "222".
	 */
	private String getPrimaryNumber(long contactId)
	{
	    String primaryNumber=null;
	    try
	    {
	         // The selection embeds the numeric contact ID directly, with no selection arguments.
	         cursor = getContentResolver().query(Phone.CONTENT_URI, 
	            new String[] {Phone.NUMBER, Phone.TYPE},
	            Data.CONTACT_ID + " = " + contactId, null, null);

	        if (cursor != null)
	        {
	                while(cursor.moveToNext())
	            {

	                         int type=cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
	                        switch (type)
	                        {
	                            case Phone.TYPE_MOBILE:
	                                primaryNumber=cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
	                                break;
	                            case Phone.TYPE_HOME: 
	                                primaryNumber=cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
	                                break;
	                            case Phone.TYPE_WORK: 
	                                primaryNumber=cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
	                                break;
	                        }
	                    // Stops at the first accepted row, so later rows never replace it.
	                    if (primaryNumber!=null)
	                        break;
	            }
	        }
	    }
	    catch (Exception e)
	    {
	        // A failure is logged and whatever was found so far is returned, usually null.
	        Log.i("test", "Exception "+e.toString());
	    }
	    finally
	    {
	        if (cursor != null)
	        {
	            cursor.deactivate();
	            cursor.close();
	        }
	    }
	    return primaryNumber;
	}

   
}
