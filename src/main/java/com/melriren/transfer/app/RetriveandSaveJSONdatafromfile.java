/*
 * Saves one object with Java serialization to a file under the Server_cache folder on external
 * storage, and reads it back. objectToFile returns the full path it wrote, which objectFromFile
 * takes to load the object again; reading returns null when no file exists at that path.
 */
package com.melriren.transfer.app;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class RetriveandSaveJSONdatafromfile {


    public static String objectToFile(Object object, String filename) throws IOException {
        String path = Environment.getExternalStorageDirectory() + File.separator + "/MelriRenApp/Server_cache" + File.separator;
        File dir = new File(path);
        // mkdirs also creates any missing parent folders.
        if (dir.exists() == false) {
            dir.mkdirs();
        }

        String filepath = path + filename;
        File file = new File(filepath);

        // createNewFile returns false when the file already exists; deleting and recreating it
        // means the write starts from an empty file.
        if (file.createNewFile() == false) {
            file.delete();
            file.createNewFile();
        }

        FileOutputStream out = new FileOutputStream(file);
        // Closing the ObjectOutputStream flushes it and closes out; the finally still closes out
        // if writeObject throws.
        try {
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(object);
            oos.close();
        } finally {
            out.close();
        }
        return filepath;
    }

    public static Object objectFromFile(String path) throws IOException, ClassNotFoundException {
        File f = new File(path);
        Object object = null;
        if (f.exists()) {
            FileInputStream in = new FileInputStream(f);
            try {
                // The file holds one String (the JSON list), which is read without loading any
                // class; an object of any class is refused.
                ObjectInputStream ois = new ObjectInputStream(in) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException {
                        throw new InvalidClassException(desc.getName(), "only a String is read");
                    }
                };
                // A bad stream header, or any object other than a String or null, ends in an
                // IOException; the finally closes the file in every case.
                object = ois.readObject();
            } finally {
                in.close();
            }

        }
        return object;
    }
}
