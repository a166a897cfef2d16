/*
 * Tests the row views of the device list and settings list adapters on their own, without the
 * screens that use them. Each test builds an adapter over fixed data, asks getView for each
 * position with one shared FrameLayout as the parent, and reads back the text, colour spans, icon
 * and checkbox state.
 */
package com.melriren.transfer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rows of the device list and of the settings list.
 */
@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    /**
     * A bare Activity set up by Robolectric supplies the context and resources the adapters
     * inflate with.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Only passed as the parent argument of getView.
     */
    private final FrameLayout parent = new FrameLayout(activity);

    @Test
    public void deviceRowColoursItsLastWordAndMarksThisDevice() {
        CustomTpaListAdapter adapter = new CustomTpaListAdapter(activity, new ArrayList<String>(Arrays.asList("Phone of You", "Tablet 12")));

        View you = adapter.getView(0, null, parent);
        Spanned name = (Spanned) ((TextView) you.findViewById(R.id.device_name)).getText();
        ForegroundColorSpan[] colours = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        // There must be exactly one colour span, and it must cover the last word with its leading
        // space: " You" from "Phone of You".
        assertEquals(1, colours.length);
        assertEquals(" You", name.subSequence(name.getSpanStart(colours[0]), name.getSpanEnd(colours[0])).toString());
        assertEquals(activity.getResources().getColor(R.color.colorwhatsapp), colours[0].getForegroundColor());
        // Only position 0 has the icon drawable set, and the second row has none.
        assertNotNull(((ImageView) you.findViewById(R.id.imageView_wifiicon)).getDrawable());

        View other = adapter.getView(1, null, parent);
        assertNull(((ImageView) other.findViewById(R.id.imageView_wifiicon)).getDrawable());

        // A one-word name is coloured whole.
        adapter = new CustomTpaListAdapter(activity, new ArrayList<String>(Arrays.asList("Laptop")));
        name = (Spanned) ((TextView) adapter.getView(0, null, parent).findViewById(R.id.device_name)).getText();
        colours = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        // "Laptop" has no space, so the span starts at 0 and colours the whole name.
        assertEquals(0, name.getSpanStart(colours[0]));
    }

    @Test
    public void settingsRowIsTickedOnlyForValueOne() {
        // Values 1, 0 and 2 show that only 1 ticks the box and that 2 is not taken as true.
        CustomListAdapter adapter = new CustomListAdapter(activity, new Modelbean[]{
                new Modelbean("Music", 1), new Modelbean("Video", 0), new Modelbean("Photos", 2)});

        View on = adapter.getView(0, null, parent);
        assertEquals("Music", ((TextView) on.findViewById(R.id.textView1)).getText().toString());
        assertTrue(((CheckBox) on.findViewById(R.id.checkBox1)).isChecked());
        assertEquals(false, ((CheckBox) adapter.getView(1, null, parent).findViewById(R.id.checkBox1)).isChecked());
        assertEquals(false, ((CheckBox) adapter.getView(2, null, parent).findViewById(R.id.checkBox1)).isChecked());
    }
}
