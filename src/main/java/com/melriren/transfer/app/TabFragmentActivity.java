/*
 * Fills the file lists through UrlHelper, clears the static row lists of the six categories and
 * shows one fragment per category in a pager that keeps every page alive. When the send control is
 * pressed, sendTicked reads the six lists in a fixed order, lets ContactIntentService add its
 * entry, saves the result as JSON under "musicdata" and opens TabPagerServerActivity with the
 * peer's address.
 */
package com.melriren.transfer.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melriren.transfer.Media.UrlHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the device's files by category in six tabs. Its send control gathers the ticked rows of
 * all tabs, counts them by type, saves them as "musicdata" and opens TabPagerServerActivity.
 */
public class TabFragmentActivity extends AppCompatActivity {

    /**
     * Static and overwritten on each send, each holds how many rows of its tab were ticked in the
     * latest send, 0 for a tab without rows.
     */
    public static int musicCount, videoCount, imageCount, whatsAppImageCount, docCount, whatsAppVideoCount;

    private static final String[] TITLES = {"Music", "Video", "Photos", "WhatsApp Photos", "WhatsApp Videos", "Documents"};

    /**
     * The peer's address from the starting intent; it is passed on under a different key,
     * "deviceaddress".
     */
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_fragment_activity);
        setTitle("Copy files from this device");
        address = getIntent().getStringExtra("address");

        // The tabs read these lists when they build their views; getAllShownImagesPath creates
        // them all, so it runs first.
        UrlHelper urlHelper = new UrlHelper();
        urlHelper.getAllShownImagesPath(this);
        urlHelper.getAllShownVideoPath(this);
        urlHelper.getAllShownMusicPath(this);
        urlHelper.getfile(Environment.getExternalStorageDirectory(), "doc");

        // A tab with no files builds no adapter, so no rows of an earlier visit may stay behind.
        MusicCustomAdapter.modelArrayListMusic = null;
        VideoCustomAdapter.modelArrayListVideo = null;
        ImageCustomAdapter.modelArrayListImage = null;
        WhatsImageCustomAdapter.modelArrayListWhatsAppImage = null;
        WhatsAppVideoCustomAdapter.modelArrayListWhatsAppVideo = null;
        DocumentCustomAdapter.modelArrayListDocument = null;

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Every tab stays built, so each adapter's list holds that tab's ticks.
        pager.setOffscreenPageLimit(TITLES.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions must follow the order of TITLES; the default branch serves position 5,
                // Documents.
                switch (position) {
                    case 0:
                        return new MusicActivity();
                    case 1:
                        return new VideoActivity();
                    case 2:
                        return new PhotoActivity();
                    case 3:
                        return new WhatsAppPhotosActivity();
                    case 4:
                        return new WhatsAppVideoActivity();
                    default:
                        return new DocumentActivity();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });

        findViewById(R.id.send_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTicked();
            }
        });
    }

    private void sendTicked() {
        // Entries are added in tab order (music, video, photos, WhatsApp photos, WhatsApp videos,
        // documents), and the contacts entry, if any, comes last; the sending side sends them in
        // this same order.
        ArrayList<String> entries = new ArrayList<String>();
        musicCount = addTicked(MusicCustomAdapter.modelArrayListMusic, entries);
        videoCount = addTicked(VideoCustomAdapter.modelArrayListVideo, entries);
        imageCount = addTicked(ImageCustomAdapter.modelArrayListImage, entries);
        whatsAppImageCount = addTicked(WhatsImageCustomAdapter.modelArrayListWhatsAppImage, entries);
        whatsAppVideoCount = addTicked(WhatsAppVideoCustomAdapter.modelArrayListWhatsAppVideo, entries);
        docCount = addTicked(DocumentCustomAdapter.modelArrayListDocument, entries);
        // This runs before the emptiness check, so an entry it adds counts as something to send
        // even when no row is ticked.
        ContactIntentService.addContactsEntry(this, entries);
        if (entries.isEmpty()) {
            Toast.makeText(this, "Select your item to transfer", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // A failed save is only logged, and the next screen still opens.
            RetriveandSaveJSONdatafromfile.objectToFile(new Gson().toJson(entries), "musicdata");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, TabPagerServerActivity.class);
        intent.putExtra("deviceaddress", address);
        startActivity(intent);
    }

    /**
     * Appends the names of the ticked rows in row order and returns how many it added: three rows
     * with the first and third ticked add those two names and return 2. A null list, left by a tab
     * that built no adapter, adds nothing and returns 0.
     */
    private static int addTicked(ArrayList<Model> rows, ArrayList<String> entries) {
        int count = 0;
        if (rows != null) {
            for (Model row : rows) {
                if (row.getSelected()) {
                    entries.add(row.getName());
                    count++;
                }
            }
        }
        return count;
    }
}
