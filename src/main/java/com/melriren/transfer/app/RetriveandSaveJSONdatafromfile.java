package com.melriren.transfer.app;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RetriveandSaveJSONdatafromfile {


    public static String objectToFile(Object object, String filename) throws IOException {
        String path = Environment.getExternalStorageDirectory() + File.separator + "/MelriRenApp/Server_cache" + File.separator;
        File dir = new File(path);
        if (dir.exists() == false) {
            dir.mkdirs();
        }

        String filepath = path + filename;
        File file = new File(filepath);

        if (file.createNewFile() == false) {
            file.delete();
            file.createNewFile();
        }

        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
        oos.writeObject(object);
        oos.close();
        return filepath;
    }

    public static Object objectFromFile(String filename) throws IOException, ClassNotFoundException {
        File f = new File(filename);
        Object object = null;
        if (f.exists()) {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
            object = ois.readObject();
            ois.close();

        }
        return object;
    }
}
