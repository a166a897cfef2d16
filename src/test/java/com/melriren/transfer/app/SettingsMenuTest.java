/*
 * Opens the settings screen and clicks its two menu items through Robolectric's shadow. Share must
 * start a chooser that wraps an ACTION_SEND carrying a fixed text, and Help must show a dialog
 * whose message is the app_help string.
 */
package com.melriren.transfer.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The options menu of the settings screen: Share and Help.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest extends TransferTestBase {

    @Test
    public void shareSendsTheAppLinkAndHelpShowsTheHelpText() {
        ActivityController<MainTransferSettingActivity> controller = Robolectric.buildActivity(MainTransferSettingActivity.class).setup();
        MainTransferSettingActivity activity = controller.get();

        shadowOf(activity).clickMenuItem(R.id.share_menu);
        // Share starts the chooser activity, and the share intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.melriren.transfer.app", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.help_menu);
        // The message is compared with the string resource, so changing the help text needs no
        // change here.
        assertEquals(activity.getString(R.string.app_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        controller.pause().stop().destroy();
    }
}
