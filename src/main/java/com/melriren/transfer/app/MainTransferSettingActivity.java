/*
 * Lets the user choose which of seven content kinds to send and how far back to look, then opens
 * TabFragmentActivity with that choice and the receiver address from the launching intent. The
 * seven kinds are stored as boolean flags through TransferUtlilites, and the look-back period is a
 * spinner index. Each checkbox change and spinner pick is saved at once, so the Next button and
 * the permission callback read the choices back from storage, not from the views. On Android 6.0
 * and later the launch first waits for runtime permissions. Either path may start
 * ContactIntentService to build the contacts CSV, and it shows a progress dialog that stays up
 * until this activity resumes.
 */
package com.melriren.transfer.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainTransferSettingActivity extends AppCompatActivity implements
		CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Request code matched in onRequestPermissionsResult; the launch there only runs for this
	 * code.
	 */
	private static final int REQUIRED_PERMISSIONS_REQUEST = 1;
	/**
	 * Separate instance used only for the Wi-Fi check in onCreate; every preference read and write
	 * goes through transferUtlilites.
	 */
	private TransferUtlilites utlilites;
	private Spinner timeSpinner;
	/**
	 * Spinner position, from 0 (All) to 12 (Last 3 Years), forwarded as the timelimit extra; being
	 * static, it is shared by every instance of this activity.
	 */
	private static int timelimit;
	Button buttonNext, buttonBack;
	/**
	 * Receiver address from the intent's address extra; when it is null the title gets no access
	 * code and null is forwarded to TabFragmentActivity.
	 */
	private String IpAddress;
	private AdView settingsmAdView;
	private CheckBox cb1, cb2, cb3, cb4, cb5, cb6, cb7;
	private InterstitialAd settings_mInterstitialAd;
	TransferUtlilites transferUtlilites;
	/**
	 * Keeps the progress dialog shown before launching TabFragmentActivity so onResume can hide
	 * it.
	 */
	DialogHelperActivity dialogHelperActivity;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_settings);

		transferUtlilites = new TransferUtlilites(this);
		utlilites = new TransferUtlilites(this);
		utlilites.checkWifiOnAndConnected();


        settings_mInterstitialAd = new InterstitialAd(this);
        settings_mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000~0000000000");

		settingsmAdView = (AdView) findViewById(R.id.mainlistsettings_adView);

		// The banner request is tagged for child-directed treatment and carries a gender hint; the
		// interstitial above only receives its unit id.
		AdRequest request = new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).tagForChildDirectedTreatment(true).build();

		settingsmAdView.loadAd(request);

		// Reads and re-stores each of the seven selection flags; the same keys are read by the
		// checkboxes below, the Next handler and onRequestPermissionsResult.
		transferUtlilites.saveInSp("music", transferUtlilites.getFromSP("music"));
		transferUtlilites.saveInSp("video", transferUtlilites.getFromSP("video"));
		transferUtlilites.saveInSp("photo", transferUtlilites.getFromSP("photo"));
		transferUtlilites.saveInSp("doc", transferUtlilites.getFromSP("doc"));
		transferUtlilites.saveInSp("contacts", transferUtlilites.getFromSP("contacts"));
		transferUtlilites.saveInSp("whatsapp", transferUtlilites.getFromSP("whatsapp"));
		transferUtlilites.saveInSp("whatsappvideo", transferUtlilites.getFromSP("whatsappvideo"));

		// CHECKBOX MANAGEMENT
		cb1 = (CheckBox) findViewById(R.id.music_cb);
		// The saved value is applied before the listener is attached, so restoring state does not
		// fire onCheckedChanged and write the flag back.
		cb1.setChecked(transferUtlilites.getFromSP("music"));
		cb1.setOnCheckedChangeListener(this);

		cb2 = (CheckBox) findViewById(R.id.video_cb);
		cb2.setChecked(transferUtlilites.getFromSP("video"));
		cb2.setOnCheckedChangeListener(this);

		cb3 = (CheckBox) findViewById(R.id.photo_cb);
		cb3.setChecked(transferUtlilites.getFromSP("photo"));
		cb3.setOnCheckedChangeListener(this);

		cb4 = (CheckBox) findViewById(R.id.doc_cb);
		cb4.setChecked(transferUtlilites.getFromSP("doc"));
		cb4.setOnCheckedChangeListener(this);

		cb5 = (CheckBox) findViewById(R.id.contact_cb);
		cb5.setChecked(transferUtlilites.getFromSP("contacts"));
		cb5.setOnCheckedChangeListener(this);

		cb6 = (CheckBox) findViewById(R.id.whatsappphoto_cb);
		cb6.setChecked(transferUtlilites.getFromSP("whatsapp"));
		cb6.setOnCheckedChangeListener(this);

		cb7 = (CheckBox) findViewById(R.id.whatsappvideo_cb);
		cb7.setChecked(transferUtlilites.getFromSP("whatsappvideo"));
		cb7.setOnCheckedChangeListener(this);

		// Must run after transferUtlilites is created, since it restores the saved spinner
		// position from it.
		addItemsOnSpinner();

        IpAddress = getIntent().getStringExtra("address");

		String ipadd = IpAddress;
		// Title uses the first and last parts of the address
		String accessCode = "";
		// Only parts 0 and 3 of the dot-split address are kept, so for a four-part address a.b.c.d
		// the access code is a followed by d, and a shorter address gives just its first part.
		if(ipadd != null) {
			String[] ipAddr = ipadd.split("\\.");
			if(ipAddr != null) {
				for (int i = 0; i < ipAddr.length; i++) {
					if (i == 0 || i == 3) {
						accessCode += ipAddr[i];
					}
				}
			}
		}
		// The literal 2 goes between the text and the access code, so for a.b.c.d the title ends
		// in 2ad; with no address it ends in just 2.
		setTitle("Smart Share - Send to " + 2 +accessCode );


		buttonBack = (Button) findViewById(R.id.button1);
	   
		buttonNext = (Button) findViewById(R.id.button2);
		buttonBack.setOnClickListener(
			new View.OnClickListener() {
			 
			@Override
			   public void onClick(View v) 
			    {
				   onBackPressed();
			    }
			});
		buttonNext.setOnClickListener(
			new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
                // Above API 22, permissions must be granted at run time, so the launch is gated on
                // PermissionHelper.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    PermissionHelper permissionHelper = new PermissionHelper(
                            getApplicationContext(), MainTransferSettingActivity.this);
                    // When this returns false, the click does nothing more; the launch is instead
                    // repeated in onRequestPermissionsResult once the first permission is granted.
                    if (permissionHelper.checkAndRequestPermissions()) {
                        // At least one of the seven flags must be set; otherwise only a toast is
                        // shown and nothing is launched.
                        if (transferUtlilites.getFromSP("music")
                                || transferUtlilites.getFromSP("video")
								|| transferUtlilites.getFromSP("photo")
								|| transferUtlilites.getFromSP("whatsapp")
								|| transferUtlilites.getFromSP("doc")
								|| transferUtlilites.getFromSP("contacts")
								|| transferUtlilites.getFromSP("whatsappvideo")) {

                            dialogHelperActivity = new DialogHelperActivity(MainTransferSettingActivity.this);
                            // The dialog stays up until onResume runs again after the user leaves
                            // TabFragmentActivity.
                            dialogHelperActivity.ShowProgressDialog("Data Loading, this may take a few moments...");

                            // The contacts CSV is built only once: the service is started only
                            // when this file is missing under MainActivity.path.
                            File file = new File(MainActivity.path+ "/my_test_contact.csv");

                            // CSV File Create Intent Service
                            if (!file.exists()) {
                                Intent intent1 = new Intent(
                                        MainTransferSettingActivity.this,
                                        ContactIntentService.class);
                                intent1.putExtra("createcsv", "createcsv");
                                startService(intent1);
                            }
                            Intent intent = new Intent(
                                    MainTransferSettingActivity.this,
                                    TabFragmentActivity.class);

                            // TabFragmentActivity gets the spinner index, not a day count, plus
                            // the raw address.
                            intent.putExtra("timelimit", timelimit);
                            intent.putExtra("address", IpAddress);
                            startActivity(intent);
                        } else {
                            Toast.makeText(MainTransferSettingActivity.this,
                                    "Select your transferable Item",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // At API 22 or lower there is no runtime request, so the same selection check
                    // and launch run directly.
                    if (transferUtlilites.getFromSP("music")
                            || transferUtlilites.getFromSP("video")
                            || transferUtlilites.getFromSP("photo")
                            || transferUtlilites.getFromSP("whatsapp")
                            || transferUtlilites.getFromSP("doc")
                            || transferUtlilites.getFromSP("contacts")
                            || transferUtlilites.getFromSP("whatsappvideo")) {

                        dialogHelperActivity = new DialogHelperActivity(MainTransferSettingActivity.this);
                        dialogHelperActivity.ShowProgressDialog("Data Loading, this may take a few moments...");

                        // CSV File Create Intent Service
                        if (!new File(MainActivity.path + "/my_test_contact.csv").exists()) {
                            startService(new Intent(MainTransferSettingActivity.this, ContactIntentService.class)
                                    .putExtra("createcsv", "createcsv"));
                        }
                        Intent intent = new Intent(
                                MainTransferSettingActivity.this,
                                TabFragmentActivity.class);
                        intent.putExtra("timelimit", timelimit);
                        intent.putExtra("address", IpAddress);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainTransferSettingActivity.this,
                                "Select your transferable Item",
                                Toast.LENGTH_SHORT).show();
                    }
                }
			}
		});

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Null until a launch has happened; hiding the dialog here clears the loading message when
		// the user comes back from TabFragmentActivity.
		if(dialogHelperActivity !=null){
			if(dialogHelperActivity.isDialogshowing()){
				dialogHelperActivity.HideProgressDialog();
			}
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		// Only the first entry of grantResults is checked; an empty array, as after a cancelled
		// request, counts as refused.
		case REQUIRED_PERMISSIONS_REQUEST:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Repeats the Next button's selection check and launch now that permission is
				// granted, with a different dialog message.
				if (transferUtlilites.getFromSP("music")
						|| transferUtlilites.getFromSP("video")
						|| transferUtlilites.getFromSP("photo")
						|| transferUtlilites.getFromSP("doc")
						|| transferUtlilites.getFromSP("contacts")
						|| transferUtlilites.getFromSP("whatsapp") || transferUtlilites.getFromSP("whatsappvideo")) {

					dialogHelperActivity = new DialogHelperActivity(MainTransferSettingActivity.this);
					dialogHelperActivity.ShowProgressDialog("Please wait the data loading....");

					if (!new File(MainActivity.path + "/my_test_contact.csv").exists()) {
						startService(new Intent(MainTransferSettingActivity.this, ContactIntentService.class)
								.putExtra("createcsv", "createcsv"));
					}
					Intent intent = new Intent(
							MainTransferSettingActivity.this,
							TabFragmentActivity.class);
					intent.putExtra("timelimit", timelimit);
					intent.putExtra("address", IpAddress);
					startActivity(intent);
				} else {
					Toast.makeText(MainTransferSettingActivity.this,
							"Select your transferable Item", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// Refusal only shows a toast; the user can press Next again to be asked once more.
				Toast.makeText(
						this,
						"Permission not granted, you cann't use this functionality",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	public void addItemsOnSpinner() {

		timeSpinner = (Spinner) findViewById(R.id.time_spinner);
		// Positions map one-to-one to the index saved by storeTimeLimitIndex and sent as
		// timelimit, so reordering or inserting entries changes what saved indices mean.
		List<String> list = new ArrayList<String>();
		list.add("All");
		list.add("Last 1 Day");
		list.add("Last 5 Days");
		list.add("Last 10 Days");
		list.add("Last 15 Days");
		list.add("Last 20 Days");
		list.add("Last 30 Days");
		list.add("Last 60 Days");
		list.add("Last 90 Days");
		list.add("Last 6 Months");
		list.add("Last 1 Years");
		list.add("Last 2 Years");
		list.add("Last 3 Years");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// timelimit is only assigned in onItemSelected, so it keeps its earlier static value (0 on
		// first load) until the spinner reports a selection.
		timeSpinner
				.setOnItemSelectedListener(new CustomOnItemSelectedListener());
		timeSpinner.setAdapter(dataAdapter);
		timeSpinner.setSelection(transferUtlilites.loadTimeLimitIndex());

	}

	/**
	 * Saves each spinner pick and echoes the chosen label in a toast.
	 */
	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			// The position is stored as is; 0 means All and 12 means Last 3 Years.
			timelimit = pos;
			transferUtlilites.storeTimeLimitIndex(timelimit);
			Toast.makeText(parent.getContext(),
					"Selected : " + parent.getItemAtPosition(pos).toString(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Maps each checkbox id to its preference key; writing on every change keeps storage in
		// step with the boxes, which the Next button and the permission callback depend on.
		switch (buttonView.getId()) {
		case R.id.music_cb:
			transferUtlilites.saveInSp("music", isChecked);

			break;
		case R.id.video_cb:
			transferUtlilites.saveInSp("video", isChecked);
			break;
		case R.id.photo_cb:
			transferUtlilites.saveInSp("photo", isChecked);
			break;
		case R.id.doc_cb:
			transferUtlilites.saveInSp("doc", isChecked);
			break;
		case R.id.contact_cb:
			transferUtlilites.saveInSp("contacts", isChecked);

			break;
		case R.id.whatsappphoto_cb:
			transferUtlilites.saveInSp("whatsapp", isChecked);
			break;
		case R.id.whatsappvideo_cb:
			transferUtlilites.saveInSp("whatsappvideo", isChecked);
			break;
		}

	}


	///======================= Help Dialog ==================
	private void Helpdialog() {
		// Uses a local dialog, not the field, so onResume does not hide the help text.
		DialogHelperActivity dialogHelperActivity = new DialogHelperActivity(MainTransferSettingActivity.this);
		dialogHelperActivity.ShowProgressDialogwithNoDialogNegationBution(getResources().getString(R.string.app_help));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menuitem, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Share sends the store link as plain text through a chooser, help opens the app_help
		// text, and any other item goes to the superclass.
		switch (item.getItemId()) {
		case R.id.share_menu:
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.melriren.transfer.app");
			startActivity(Intent.createChooser(sendIntent, "Share this Application to other"));
			return true;
		case R.id.help_menu:
			Helpdialog();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
