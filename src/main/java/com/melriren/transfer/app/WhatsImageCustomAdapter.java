package com.melriren.transfer.app;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * CustomAdapter for the WhatsApp photo tab; its rows stay in a list of their own for the send of all tabs.
 */
public class WhatsImageCustomAdapter extends CustomAdapter {

    public static ArrayList<Model> modelArrayListWhatsAppImage;

    public WhatsImageCustomAdapter(Context context, ArrayList<Model> modelArrayList, ArrayList<String> fileDateTime, ArrayList<Bitmap> bitmaps) {
        super(context, modelArrayList, fileDateTime, bitmaps);
        modelArrayListWhatsAppImage = modelArrayList;
    }
}
