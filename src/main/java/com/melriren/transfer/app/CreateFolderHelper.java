/*
 * Builds the app's folder tree on external storage: a server cache folder plus Media subfolders
 * for music, video, pictures, documents, WhatsApp pictures and videos, and PC. makeFolder checks
 * each path and calls mkdirs only when it is missing; mkdirs also creates missing parents, so on a
 * fresh card MelriRenApp and Media appear along the way. Only path is public and static, so other
 * classes read the cache folder without an instance.
 */
package com.melriren.transfer.app;

import android.os.Environment;

import java.io.File;

public class CreateFolderHelper {

    public static String path = Environment.getExternalStorageDirectory()
            .toString() + "/MelriRenApp/Server_cache/";
    /**
     * Separator, leading slash and trailing separator give doubled slashes, such as
     * root//MelriRenApp/Media/Music//; java.io.File collapses them to single slashes.
     */
    private String musicPath = Environment.getExternalStorageDirectory() + File.separator +"/MelriRenApp/Media/Music/" +  File.separator;
    private String videoPath = Environment.getExternalStorageDirectory() + File.separator +"/MelriRenApp/Media/Video/" +  File.separator;
    private String picturePath = Environment.getExternalStorageDirectory() + File.separator +"/MelriRenApp/Media/Picture/" +  File.separator;
    private String documentPath = Environment.getExternalStorageDirectory() + File.separator +"/MelriRenApp/Media/Document/" +  File.separator;
    private String whatsappPicturePath = Environment.getExternalStorageDirectory() + File.separator +"/MelriRenApp/Media/whatsapp/Picture/" +  File.separator;
    private String whatsappVideoPath = Environment.getExternalStorageDirectory() + File.separator +"/MelriRenApp/Media/whatsapp/Video/" +  File.separator;

    private String pcPath = Environment.getExternalStorageDirectory() + File.separator +"/MelriRenApp/Media/PC/" +  File.separator;




    /**
     * Each folder is independent; mkdirs results are not checked, so the method ends the same
     * whether or not every folder was made.
     */
    public void makeFolder() {
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();

        File dir_music = new File(musicPath);
        if (!dir_music.exists())
            dir_music.mkdirs();

        File dir_video = new File(videoPath);
        if (!dir_video.exists())
            dir_video.mkdirs();


        File dir_picture = new File(picturePath);
        if (!dir_picture.exists())
            dir_picture.mkdirs();

        File dir_document= new File(documentPath);
        if (!dir_document.exists())
            dir_document.mkdirs();

        File dir_whatsapp_picture = new File(whatsappPicturePath);
        if (!dir_whatsapp_picture.exists())
            dir_whatsapp_picture.mkdirs();

        File dir_whatsapp_video = new File(whatsappVideoPath);
        if (!dir_whatsapp_video.exists())
            dir_whatsapp_video.mkdirs();

        File dir_pc = new File(pcPath);
        if (!dir_pc.exists())
            dir_pc.mkdirs();

    }
}
