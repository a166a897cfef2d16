package com.melriren.transfer.app;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * CustomAdapter for the document tab; its rows stay in a list of their own for the send of all tabs.
 */
public class DocumentCustomAdapter extends CustomAdapter {

    public static ArrayList<Model> modelArrayListDocument;

    public DocumentCustomAdapter(Context context, ArrayList<Model> modelArrayList, ArrayList<String> fileDateTime, ArrayList<Bitmap> bitmaps) {
        super(context, modelArrayList, fileDateTime, bitmaps);
        modelArrayListDocument = modelArrayList;
    }
}
