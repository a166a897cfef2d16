package com.melriren.transfer.app;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

/**
 * The device's photos grouped by the folder that holds them, found once, the first time the class
 * is used, by walking external storage for .png, .jpg, .jpeg and .gif files.
 */
public class MainHistoryList {

    /**
     * Folder name to the paths of the photos in it.
     */
    public static MultivaluedMap<String, String> myMultimap = new MultivaluedHashMap<String, String>();
    /**
     * One entry per folder of myMultimap.
     */
    public static List<DCLocalData> dcLocalDataPhoto = new ArrayList<DCLocalData>();

    static {
        findPhotos(Environment.getExternalStorageDirectory());
        for (String folder : myMultimap.keySet()) {
            dcLocalDataPhoto.add(new DCLocalData(folder, myMultimap.get(folder)));
        }
    }

    private static void findPhotos(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                findPhotos(file);
            } else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif")) {
                myMultimap.add(dir.getName(), file.getAbsolutePath());
            }
        }
    }

    public static class DCLocalData {

        public String KeyLocal;
        public List<String> arrayListValue;

        DCLocalData(String keyLocal, List<String> arrayListValue) {
            this.KeyLocal = keyLocal;
            this.arrayListValue = arrayListValue;
        }
    }
}
