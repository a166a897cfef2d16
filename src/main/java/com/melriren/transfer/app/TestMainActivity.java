/*
 * Builds a selectable grid of files on this device that may be sent to another device. On create
 * it reads the stored per-type flags and the age limit and address passed in the intent. It then
 * fills shared lists from MediaStore queries (music, images, video) and a recursive walk of
 * external storage (documents), keeping only files newer than the limit. A background task turns
 * those entries into Model rows, installs the adapter and sums the media file sizes. The Next
 * button asks for confirmation and, when something is selected, starts ServerActivity with the
 * address.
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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/*
 * we are using this class to show files (pics, video, music, doc) lists to users. 
 * */

public class TestMainActivity extends AppCompatActivity {

	private Button btnselect;
	private Button btndeselect;
	private Button btnnext;

	private ArrayList<Model> modelArrayList;
	private GridView lv;
	private CustomAdapter customAdapter;
	private DialogHelperActivity dialogHelperActivity;
	/**
	 * Formatted total of the listed media sizes, set when the loading task finishes; it stays
	 * empty until then.
	 */
	public static String totalSize = "";
	/**
	 * Address from the "address" extra, replaced on every onCreate; it is null when the extra is
	 * absent, and then the confirmation dialog shows an empty id.
	 */
	private static String IpAddress = "";

	/**
	 * One entry per accepted file: a type word, a space and the absolute path, e.g. "video
	 * /storage/emulated/0/DCIM/a.mp4". getModel turns each entry into a row.
	 */
	List<String> fileList;
	/**
	 * Plain paths of accepted media files only; document paths are never added here, so their
	 * sizes are left out of the total.
	 */
	List<String> filelistLocal;
	ArrayList<Bitmap> filelistLocalImage;
	/**
	 * Each scan adds one entry here for each fileList entry it adds: the modification time in that
	 * scan's pattern, a space and the size text.
	 */
	public static ArrayList<String> filelistDateTime;

	// get meta data of file (image of song) etc...
	MediaMetadataRetriever metaRetriver;
	byte[] art;
	Bitmap songImage;

	private TextView totalSizeText;

	// read the user's stored file-type choices
	private TransferUtlilites TransferUtlilitesTextMain;
	private TransferUtlilites utlilites;

	// which file types the user chose to transfer
	static boolean valuemusic, valuevideo;
	/**
	 * These come from getFromSP, which defaults to true, so every type is enabled until a choice
	 * is stored.
	 */
	boolean valuephoto, valuewhatsapp, valuedoc;

	private String[] animallist = { "Lion", "Tiger", "Leopard", "Cat" };

	// age limits in minutes, picked by the "timelimit" extra
	private long oneDay = 24 * 60;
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
	 * Limit used when the extra is missing, zero or above 12: 365*24*60*20 = 10,512,000 minutes,
	 * about twenty years, computed in int without overflow.
	 */
	public long time = 365 * 24 * 60 * 20;

	// adding files into multiple list...
	List<String> fileListDoc = new ArrayList<String>();
	List<String> fileListmusic = new ArrayList<String>();
	List<String> fileListvideo = new ArrayList<String>();
	List<String> fileListImage = new ArrayList<String>();
	/**
	 * Running byte sum written by getTotalofFilesDetails; it is never reset, so each call adds
	 * onto earlier totals.
	 */
	long totalLength = 0;

	final long MAXFILEAGE = 31 * 24 * 60 * 60 * 1000L;

	AlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_listview);

		fileList = new ArrayList<>();

		filelistLocal = new ArrayList<>();
		filelistLocalImage = new ArrayList<>();
		filelistDateTime = new ArrayList<>();
		File sdCardRoot = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath());

		TransferUtlilitesTextMain = new TransferUtlilites(
				TestMainActivity.this);
		utlilites = new TransferUtlilites(TestMainActivity.this);
		// Read before any scan, because the scan methods test these flags.
		valuemusic = utlilites.getFromSP("music");
		valuevideo = utlilites.getFromSP("video");
		valuephoto = utlilites.getFromSP("photo");
		valuewhatsapp = utlilites.getFromSP("whatsapp");
		valuedoc = utlilites.getFromSP("doc");

		setTitle("Copy files from this device");

		final Intent intent = getIntent();
		// 0 means no limit was passed; 1 to 12 pick one of the minute limits above. For example, 3
		// gives tenDays = 14,400 minutes, so a file modified 11 days ago (15,840 minutes) is left
		// out.
		int timelimitofTransfer = intent.getIntExtra("timelimit", 0);
		IpAddress = intent.getStringExtra("address");

		if (timelimitofTransfer > 0) {

			switch (timelimitofTransfer) {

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
			default:
				break;

			}

		}

		dialogHelperActivity = new DialogHelperActivity(TestMainActivity.this);
		// Shown before the scans below, which run synchronously on the main thread inside
		// onCreate; the loading task hides it in onPostExecute.
		dialogHelperActivity.ShowProgressDialog("List loading....");

		// Scan order decides list order: music, then images, then video, then documents.
		if (valuemusic == true)
			getAllShownMusicPath(TestMainActivity.this);

		// Images are queried if either flag is set; getAllShownImagesPath then uses the same two
		// flags to split WhatsApp paths from the rest.
		if (valuephoto == true || valuewhatsapp == true) {
			getAllShownImagesPath(TestMainActivity.this);

		}
		if (valuevideo == true) {
			getAllShownVideoPath(TestMainActivity.this);

		}
		if (valuedoc == true) {
			// Walks the whole external storage tree from its root.
			getfile(sdCardRoot, "doc");

		}

		// array list of array objects
		lv = (GridView) findViewById(R.id.lv);
		btnselect = (Button) findViewById(R.id.select);
		btndeselect = (Button) findViewById(R.id.deselect);

		btnnext = (Button) findViewById(R.id.next);
		totalSizeText = (TextView) findViewById(R.id.total_size);

		// Started only after every scan above has filled fileList, since the task builds its rows
		// from that list.
		new TestMainAsynctask().execute();

		btnselect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Rebuilds every row from fileList with one tick state and installs a new adapter,
				// so any single ticks made earlier are replaced.
				modelArrayList = getModel(true);
				customAdapter = new CustomAdapter(TestMainActivity.this,
						modelArrayList, filelistDateTime, filelistLocalImage);
				lv.setAdapter(customAdapter);

			}
		});

		btndeselect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modelArrayList = getModel(false);
				customAdapter = new CustomAdapter(TestMainActivity.this,
						modelArrayList, filelistDateTime, filelistLocalImage);
				lv.setAdapter(customAdapter);

			}
		});

		btnnext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				String addIp = "";

				if (IpAddress != null) {

					// The dot is escaped because split takes a regular expression.
					String[] ipAddress = IpAddress.split("\\.");

					if (ipAddress != null) {

						for (int i = 0; i < ipAddress.length; i++) {

							if (i == 0 || i == 3) {

								addIp += ipAddress[i];
							}

						}

					}

				}

				builder = new AlertDialog.Builder(TestMainActivity.this);
				builder.setTitle("Send File Confirmation");
				builder.setMessage("Are you sure want to transfer media To? \n"
						+ " Device Id : " + addIp);
				// The dialog can be closed only with its buttons, not with back or a touch outside
				// it.
				builder.setCancelable(false);

				builder.setPositiveButton("Yes, Transfer",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// This click already runs on the main thread, so the runnable
									// runs at once.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {

											// Selection is read from the static list held by
											// CustomAdapter, which this activity's rows fill
											// even when there are none.
											int size = CustomAdapter.modelArrayList
													.size();
											boolean atleastOnecatSelected = ContactIntentService.sendsContacts(TestMainActivity.this);

											// One ticked row is enough to set the flag; the loop
											// still visits every row.
											for (int i = 0; i < size; i++) {
												if (CustomAdapter.modelArrayList
														.get(i).getSelected())
													atleastOnecatSelected = true;

											}

											// ServerActivity starts only when at least one row is
											// ticked or the contacts go along, and it receives the
											// full address, not the shortened id.
											if (atleastOnecatSelected == true) {

												final Intent intent = new Intent(
														TestMainActivity.this,
														ServerActivity.class);
												intent.putExtra(
														"deviceaddress",
														IpAddress);
												startActivity(intent);

											}

											else {

												Toast.makeText(
														TestMainActivity.this,
														"Select your item to transfer",
														Toast.LENGTH_SHORT)
														.show();

											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				// show must run on the main thread; the click handler is already there, so this
				// runs at once.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						builder.show();

					}
				});

			}

		});
	}

	/**
	 * Makes one Model per fileList entry, in list order. Each is named with the full prefixed
	 * entry and given the same tick state. An empty fileList yields an empty list.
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

	// we are using recursion to get files extension and sub directores and its
	// files.
	// we are using that method for only get doc. files like pdf, txt, xml, doc, xls... only
	public List<String> getfile(File dir, String type) {

		// listFiles gives null for an unreadable path or a non-directory, so such entries are
		// skipped.
		File listFile[] = dir.listFiles();
		if (listFile != null && listFile.length > 0) {
			for (int i = 0; i < listFile.length; i++) {

				// Directories recurse with the same type, and each nested call adds straight into
				// the shared fileList.
				if (listFile[i].isDirectory()) {

					getfile(listFile[i], type);
				} else {
					// Names containing a space or an opening parenthesis are never listed,
					// whatever the type.
					if (!listFile[i].getName().contains(" ")) {

						if (!listFile[i].getName().contains("(")) {

							if ("doc".equals(type)) {
								File file = new File(listFile[i]
										.getAbsolutePath());
								long lastModified = file.lastModified();
								String s = getStringSizeLengthFile(file
										.length());

								Date lastModDate = new Date(
										file.lastModified());

								SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
										"dd-M-yyyy hh:mm");
								String datemodified = simpleDateFormat
										.format(lastModDate);

								// Age in minutes, compared with the limit chosen in onCreate; a
								// file modified in the future gets a negative age and passes.
								long timefile = getTimeLimitOfTransfer(lastModified);

								if (timefile < time) {
									// The extension match is case-sensitive, so "REPORT.PDF" is
									// not listed.
									if ((listFile[i].getName()
											.endsWith(".pdf")
											|| listFile[i].getName()
													.endsWith(".txt")
											|| listFile[i].getName()
													.endsWith(".xml")
											|| listFile[i].getName()
													.endsWith(".doc")
											|| listFile[i].getName()
													.endsWith(".xls") || listFile[i]
											.getName().endsWith(".xlsx"))
											&& (valuedoc == true)) {

										// Document entries go only to fileList and
										// filelistDateTime, not to filelistLocal.
										fileList.add("doc "
												+ listFile[i]
														.getAbsolutePath());

										filelistDateTime
												.add(datemodified + " " + s);

									}
								}
							} else if ("music".equals(type)) {
								// The music, video and image branches check only the name and the
								// flag, not the age, and add no date or size entry.
								if ((listFile[i].getName().endsWith(".mp3"))
										&& valuemusic == true) {

									fileList.add("music "
											+ listFile[i].getAbsolutePath());

								}
							} else if ("video".equals(type)) {
								if ((listFile[i].getName().endsWith(".mp4"))
										&& valuevideo == true) {

									fileList.add("video "
											+ listFile[i].getAbsolutePath());

								}
							} else if ("image".equals(type)) {

								if ((listFile[i].getName().endsWith(".png")
										|| listFile[i].getName().endsWith(
												".jpg")
										|| listFile[i].getName().endsWith(
												".jpeg") || listFile[i]
										.getName().endsWith(".gif"))
										&& valuephoto == true) {

									// app-private data folders are skipped
									if (listFile[i]
											.getAbsolutePath()
											.contains(
													"/storage/emulated/0/Android/data/")) {

									} else {

										fileList.add("image "
												+ listFile[i].getAbsolutePath());

										fileListImage.add("image:"
												+ listFile[i].getAbsolutePath());

									}

								}

							}

						}
					}
				}
			}

		}

		// To avoid duplicate elements
		Set<String> set = new LinkedHashSet<String>();
		// LinkedHashSet keeps the first copy of each entry in its original order; this also runs
		// when each recursive call returns, over the whole shared list each time.
		set.addAll(fileList);
		fileList.clear();
		fileList.addAll(set);

		// Returns the shared field itself, not a copy.
		return fileList;
	}

	// to get size in kb, mb, it is use long so we can get bigger size file.
	public static String getStringSizeLengthFile(long size) {

		// Sizes under 1 MiB are shown in Kb, under 1 GiB in MB and under 1 TiB in GB, all with two
		// decimals. For example, 1536 gives "1.50 Kb", 5,242,880 gives "5.00 MB" and 0 gives "0.00
		// Kb"; 1 TiB or more returns an empty string.
		DecimalFormat df = new DecimalFormat("0.00");

		float sizeKb = 1024.0f;
		float sizeMb = sizeKb * sizeKb;
		float sizeGb = sizeMb * sizeKb;
		float sizeTerra = sizeGb * sizeKb;

		if (size < sizeMb)
			return df.format(size / sizeKb) + " Kb";
		else if (size < sizeGb)
			return df.format(size / sizeMb) + " MB";
		else if (size < sizeTerra)
			return df.format(size / sizeGb) + " GB";

		return "";
	}

	/**
	 * Adds the length of each path in filelistLocal onto totalLength and returns it; File.length
	 * gives 0 for a missing file, so a vanished file adds nothing.
	 */
	public Long getTotalofFilesDetails() {

		for (int i = 0; i < filelistLocal.size(); i++) {

			String filelocal = filelistLocal.get(i);
			File totalSizefiles = new File(filelocal);

			long length = totalSizefiles.length();
			totalLength += length;

		}

		return totalLength;
	}

	// minutes passed since the given time
	public long getTimeLimitOfTransfer(long dateCreated) {

		// Subtracts the given epoch milliseconds from now and truncates to whole minutes: a file
		// changed 90.5 minutes ago gives 90.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dateCreated);

		Calendar cal1 = new GregorianCalendar();
		long timeInMilliseconds = cal1.getTimeInMillis()
				- cal.getTimeInMillis();

		return timeInMilliseconds / 60000;
	}

	/**
	 * Queries every external image row and keeps those younger than time. Each kept file is added
	 * to fileList with a "whatsapp " or "image " prefix, and also to filelistLocal and
	 * filelistDateTime.
	 */
	private ArrayList<String> getAllShownImagesPath(Activity activity) {
		ArrayList<String> listOfAllImages = new ArrayList<String>();

		Uri uri;
		Cursor cursor;
		int column_index_data, column_index_folder_name;

		uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String absolutePathOfImage;
		String[] projection = { MediaStore.MediaColumns.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

		// No selection or sort order is given, so every row the provider returns is visited in its
		// default order.
		cursor = activity.getContentResolver().query(uri, projection, null,
				null, null);

		column_index_data = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		column_index_folder_name = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		while (cursor.moveToNext()) {
			absolutePathOfImage = cursor.getString(column_index_data);

			File file = new File(absolutePathOfImage);
			long lastModified = file.lastModified();
			String s = getStringSizeLengthFile(file.length());

			Date lastModDate = new Date(file.lastModified());

			// hh is the 12-hour clock and the pattern has no AM/PM marker.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"dd-M-yyyy hh:mm");
			String datemodified = simpleDateFormat.format(lastModDate);

			long timefile = getTimeLimitOfTransfer(lastModified);

			if (timefile < time) {

				// A path containing "WhatsApp" (case-sensitive) counts as a WhatsApp image and
				// needs valuewhatsapp; every other image needs valuephoto.
				if (absolutePathOfImage.contains("WhatsApp")) {

					if (valuewhatsapp == true) {
						fileList.add("whatsapp " + absolutePathOfImage);

						filelistLocal.add(absolutePathOfImage);

						filelistDateTime.add(datemodified + " " + s);
					}

				} else {
					if (valuephoto == true) {
						fileList.add("image " + absolutePathOfImage);

						filelistLocal.add(absolutePathOfImage);

						filelistDateTime.add(datemodified + " " + s);
					}

				}
			}

		}
		cursor.close();

		return listOfAllImages;
	}

	/**
	 * Same flow as the image query, over video rows, with no WhatsApp split and the "video "
	 * prefix; onCreate calls it only when valuevideo is set, so it does not test the flag itself.
	 */
	private ArrayList<String> getAllShownVideoPath(Activity activity) {
		ArrayList<String> listOfAllImages = new ArrayList<String>();

		Uri uri;
		Cursor cursor;
		int column_index_data, column_index_folder_name;

		uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String absolutePathOfImage;
		String[] projection = { MediaStore.MediaColumns.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

		cursor = activity.getContentResolver().query(uri, projection, null,
				null, null);

		column_index_data = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		column_index_folder_name = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		while (cursor.moveToNext()) {
			absolutePathOfImage = cursor.getString(column_index_data);

			File file = new File(absolutePathOfImage);
			long lastModified = file.lastModified();
			String s = getStringSizeLengthFile(file.length());

			Date lastModDate = new Date(file.lastModified());

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"dd-M-yyyy hh:mm");
			String datemodified = simpleDateFormat.format(lastModDate);

			long timefile = getTimeLimitOfTransfer(lastModified);

			if (timefile < time) {

				fileList.add("video " + absolutePathOfImage);

				filelistLocal.add(absolutePathOfImage);

				filelistDateTime.add(datemodified + " " + s);

			}
		}
		cursor.close();

		return listOfAllImages;
	}

	/**
	 * Same flow over audio rows with the "music " prefix; its date pattern puts the month first,
	 * unlike the other scans.
	 */
	private ArrayList<String> getAllShownMusicPath(Activity activity) {
		ArrayList<String> listOfAllImages = new ArrayList<String>();

		Uri uri;
		Cursor cursor;
		int column_index_data, column_index_folder_name;

		uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String absolutePathOfImage;
		String[] projection = { MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.DATA, };

		cursor = activity.getContentResolver().query(uri, projection, null,
				null, null);

		column_index_data = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		column_index_folder_name = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		while (cursor.moveToNext()) {
			absolutePathOfImage = cursor.getString(column_index_data);

			File file = new File(absolutePathOfImage);
			long lastModified = file.lastModified();
			String s = getStringSizeLengthFile(file.length());

			Date lastModDate = new Date(file.lastModified());

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"M-dd-yyyy hh:mm");
			String datemodified = simpleDateFormat.format(lastModDate);

			long timefile = getTimeLimitOfTransfer(lastModified);

			if (timefile < time) {

				fileList.add("music " + absolutePathOfImage);

				filelistLocal.add(absolutePathOfImage);

				filelistDateTime.add(datemodified + " " + s);

			}

		}
		cursor.close();

		return listOfAllImages;
	}

	/**
	 * Reads the embedded cover picture of the file at the path. When there is none,
	 * getEmbeddedPicture returns null and the next line throws. The exception is swallowed, and
	 * the value left in songImage by an earlier call (null at first) is returned.
	 */
	private Bitmap getAlbumArt(String absolutePathOfImage) {

		metaRetriver = new MediaMetadataRetriever();
		metaRetriver.setDataSource(absolutePathOfImage);
		try {
			art = metaRetriver.getEmbeddedPicture();
			songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
		} catch (Exception e) {
		}

		return songImage;
	}

	/**
	 * Builds the rows on the main thread and sums the media sizes on a worker thread, then shows
	 * both and closes the loading dialog.
	 */
	private class TestMainAsynctask extends AsyncTask<String, Void, String> {

		long TotalLength = 0;

		@Override
		protected String doInBackground(String... params) {

			// show listview and filter at once
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Runs on the main thread because it creates the adapter. This runnable is
					// queued before onPostExecute, so modelArrayList is set by the time
					// onPostExecute reads it.
					modelArrayList = getModel(true);
					CustomAdapter.modelArrayList = modelArrayList;

					// With no entries no adapter is made, and the grid is left without one.
					if (modelArrayList.size() > 0) {
						customAdapter = new CustomAdapter(TestMainActivity.this,
								modelArrayList, filelistDateTime,
								filelistLocalImage);
					}
				}
			});

			// Runs on the worker thread; the sum is kept in TotalLength for onPostExecute.
			TotalLength = getTotalofFilesDetails();
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			if (modelArrayList.size() > 0) {
				lv.setAdapter(customAdapter);
			}

			totalSize = getStringSizeLengthFile(TotalLength);

			totalSizeText.setText("Total Size :" + totalSize);

			dialogHelperActivity.HideProgressDialog();

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}
	}

}
