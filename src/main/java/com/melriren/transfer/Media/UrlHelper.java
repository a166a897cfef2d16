/*
 * Scans the device's MediaStore and file system for photos, videos, music and documents, and keeps
 * what it finds in shared static lists. getAllShownImagesPath creates every list afresh and fills
 * the photo lists. The video, music and document scanners only append, so they depend on it having
 * run first. Each category keeps three lists filled together: a tagged entry such as "image
 * /path", the bare path, and a "date size" label built by getStringSizeLengthFile. getURLStarted
 * and getTotalofFilesDetails read these lists afterwards.
 */
package com.melriren.transfer.Media;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UrlHelper {

    /**
     * Display labels, one per found file, each holding a formatted modification date followed by a
     * size string. Each label is appended together with the tagged and bare path entries of the
     * same category.
     */
    public static ArrayList<String> filelistDateTimePhoto;
    public static ArrayList<String> filelistDateTimeWhatsAppPhoto;
    public static ArrayList<String> filelistDateTimeVideo;
    public static ArrayList<String> filelistDateTimeWhatsAppVideo;
    public static ArrayList<String> filelistDateTimeMusic;
    public static ArrayList<String> filelistDateTimeDocument;
    /**
     * Paired per category. The fileList lists hold the path prefixed with a type word (image,
     * whatsapp, video, whatsappvideo, music, doc), and the filelistLocal lists hold the bare path.
     * They are static, so every UrlHelper instance sees the latest scan.
     */
    public static List<String> fileListPhoto;
    public static List<String> filelistLocalPhoto;
    public static List<String> fileListWhatsAppPhoto;
    public static List<String> filelistLocalWhatsAppPhoto;
    public static List<String> fileListVideo;
    public static List<String> filelistLocalVideo;
    public static List<String> fileListWhatsAppVideo;
    public static List<String> filelistLocalWhatsAppVideo;
    public static List<String> fileListMusic;
    public static List<String> filelistLocalMusic;
    public static List<String> fileListDocument;
    public static List<String> filelistLocalDocument;

    /**
     * Running byte total for getTotalofFilesDetails. It lives on the instance and is never reset,
     * so repeated calls on one helper keep adding to it.
     */
    long totalLength = 0;

    /**
     * Resets all eighteen static lists, then queries external images and sorts each row into the
     * WhatsApp or plain photo lists; results are left in the static fields.
     */
    public ArrayList<String> getAllShownImagesPath(Activity activity) {
        fileListPhoto = new ArrayList<>();
        filelistLocalPhoto = new ArrayList<>();
        filelistDateTimePhoto = new ArrayList<>();
        fileListWhatsAppPhoto = new ArrayList<>();
        filelistLocalWhatsAppPhoto = new ArrayList<>();
        filelistDateTimeWhatsAppPhoto = new ArrayList<>();
        fileListVideo = new ArrayList<>();
        filelistLocalVideo = new ArrayList<>();
        filelistDateTimeVideo = new ArrayList<>();
        fileListWhatsAppVideo = new ArrayList<>();
        filelistLocalWhatsAppVideo = new ArrayList<>();
        filelistDateTimeWhatsAppVideo = new ArrayList<>();
        fileListMusic = new ArrayList<>();
        filelistLocalMusic = new ArrayList<>();
        filelistDateTimeMusic = new ArrayList<>();
        fileListDocument = new ArrayList<>();
        filelistLocalDocument = new ArrayList<>();
        filelistDateTimeDocument = new ArrayList<>();

        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        ArrayList<String> listOfAllImages = new ArrayList<String>();


        String absolutePathOfImage = null;
        uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        // Sorting by DATE_ADDED descending puts the most recently added images first in both photo
        // lists.
        cursor = activity.getContentResolver().query(uri, projection, null,
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

        column_index_folder_name = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        String totalsize = "";
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);
            File file = new File(absolutePathOfImage);
            long lastModified = file.lastModified();
            long length = file.length();
            // Computed per row from the on-disk length; for example, a 2,097,152-byte image gives
            // "2.00 MB".
            totalsize = getStringSizeLengthFile(length);

            Date date = new Date(file.lastModified());
            SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy hh:mm");
            String formatedDate = sdf.format(date);
            // A path goes to the WhatsApp lists if it contains "WhatsApp" anywhere or the "-WA00"
            // marker; every other image goes to the plain photo lists.
            if (absolutePathOfImage != null && absolutePathOfImage.contains("WhatsApp") || absolutePathOfImage.contains("-WA00")) {
                fileListWhatsAppPhoto.add("whatsapp " + absolutePathOfImage);
                filelistLocalWhatsAppPhoto.add(absolutePathOfImage);
                filelistDateTimeWhatsAppPhoto.add(formatedDate + " " + totalsize);
            } else {
                fileListPhoto.add("image " + absolutePathOfImage);
                filelistLocalPhoto.add(absolutePathOfImage);
                filelistDateTimePhoto.add(formatedDate + " " + totalsize);
            }

        }
        cursor.close();

        return listOfAllImages;
    }


    /**
     * Sums the on-disk lengths of the plain photo paths only, so WhatsApp photos, videos, music
     * and documents are not counted. File.length() yields 0 for a path that no longer exists, so
     * such files add nothing.
     */
    public Long getTotalofFilesDetails() {
        for (int i = 0; i < filelistLocalPhoto.size(); i++) {
            File file = new File(filelistLocalPhoto.get(i));
            long length = file.length();

            totalLength = totalLength + length;
        }
        return totalLength;
    }

    /**
     * Returns the whole minutes between transTime (epoch milliseconds) and now, truncated by
     * integer division. A transfer 150,000 ms ago gives 2, and a timestamp in the future gives
     * zero or a negative value.
     */
    public long getTimeLimitOfTransfer(long transTime) {
        Calendar transferTime = Calendar.getInstance();
        transferTime.setTimeInMillis(transTime);
        Calendar currentTime = new GregorianCalendar(); // current device time
        long diff = currentTime.getTimeInMillis() - transferTime.getTimeInMillis();
        return diff / (60 * 1000);
    }

    /**
     * Formats a byte count with two decimals in binary units: below 1,048,576 bytes as Kb (1,536
     * gives "1.50 Kb"), below 1,073,741,824 as MB (5,242,880 gives "5.00 MB"), below
     * 1,099,511,627,776 as GB. Anything at or above that returns an empty string. DecimalFormat
     * follows the default locale, so the decimal separator may be a comma.
     */
    public static String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        if (size < sizeMb)
            return df.format(size / sizeKb) + " Kb";
        else if (size < sizeGb)
            return df.format(size / sizeMb) + " MB";
        else if (size < sizeTerra)
            return df.format(size / sizeGb) + " GB";

        return "";
    }


    /**
     * Appends external videos, newest taken first, to the video or WhatsApp video lists using the
     * same WhatsApp test as photos. It does not create the lists, so getAllShownImagesPath must
     * have run first or the adds hit null.
     */
    public ArrayList<String> getAllShownVideoPath(Activity activity) {
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        String absolutePathOfImage = null;
        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

        cursor = activity.getContentResolver().query(uri, projection, null,
                null, MediaStore.Video.Media.DATE_TAKEN + " DESC");

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);

        column_index_folder_name = cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);
            File file = new File(absolutePathOfImage);
            long lastModified = file.lastModified();
            long length = file.length();
            String totalsize = getStringSizeLengthFile(length);

            Date date = new Date(file.lastModified());
            // Video labels carry the date only, without the time of day used by the other
            // categories.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy");
            String formatedDate = sdf.format(date);

            if (absolutePathOfImage != null && absolutePathOfImage.contains("WhatsApp") || absolutePathOfImage.contains("-WA00")) {
                fileListWhatsAppVideo.add("whatsappvideo " + absolutePathOfImage);
                filelistLocalWhatsAppVideo.add(absolutePathOfImage);
                filelistDateTimeWhatsAppVideo.add(formatedDate + " " + totalsize);
            } else {
                fileListVideo.add("video " + absolutePathOfImage);
                filelistLocalVideo.add(absolutePathOfImage);
                filelistDateTimeVideo.add(formatedDate + " " + totalsize);
            }

        }
        cursor.close();

        return listOfAllImages;
    }

    /**
     * Appends every external audio file to the music lists with no WhatsApp split, newest added
     * first. Like the video scan, it relies on the lists created by getAllShownImagesPath.
     */
    public ArrayList<String> getAllShownMusicPath(Activity activity) {
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        String absolutePathOfImage = null;
        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DATA};

        cursor = activity.getContentResolver().query(uri, projection, null,
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);

        column_index_folder_name = cursor
                .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
        String totalsize = "";

        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);
            File file = new File(absolutePathOfImage);
            long lastModified = file.lastModified();
            long length = file.length();
            totalsize = getStringSizeLengthFile(length);
            Date date = new Date(file.lastModified());
            // Music labels put the month before the day, unlike the other categories.
            SimpleDateFormat sdf = new SimpleDateFormat("M-dd-yyyy hh:mm");
            String formatedDate = sdf.format(date);
            fileListMusic.add("music " + absolutePathOfImage);
            filelistLocalMusic.add(absolutePathOfImage);
            filelistDateTimeMusic.add(formatedDate + " " + totalsize);

        }
        cursor.close();

        return listOfAllImages;
    }


    /**
     * Walks dir recursively and fills the document lists only when type is "doc". Any other type
     * collects nothing.
     */
    public List<String> getfile(File dir, String type) {
        // listFiles() returns null for an unreadable path or a non-directory, and the guard treats
        // that like an empty folder.
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    // The nested call writes into the same static lists, so files from every
                    // subfolder end up together and its return value is not needed.
                    getfile(listFile[i], type);
                } else {
                    // Names containing a space or an opening parenthesis are skipped whatever the
                    // type.
                    if (listFile[i].getName().contains(" ") || listFile[i].getName().contains("(")) {
                        continue;
                    }
                    if ("doc".equals(type)) {
                        // Matching is by case-sensitive suffix, so "report.PDF" and ".docx" files
                        // are not collected while ".xlsx" files are.
                        if (listFile[i].getName().endsWith(".pdf") || listFile[i].getName()
                                .endsWith(".txt") || listFile[i]
                                .getName().endsWith(".xml") || listFile[i].getName().endsWith(".doc") || listFile[i].getName().endsWith(".xls") || listFile[i].getName().endsWith(".xlsx")) {
                            File file = new File(listFile[i].getAbsolutePath());
                            long lastModified = file.lastModified();
                            long length = file.length();
                            String totalsize = getStringSizeLengthFile(length);
                            Date date = new Date(file.lastModified());
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy hh:mm");
                            String formatedDate = sdf.format(date);

                            fileListDocument.add("doc " + listFile[i].getAbsolutePath());
                            filelistLocalDocument.add(listFile[i].getAbsolutePath());
                            filelistDateTimeDocument.add(formatedDate + " " + totalsize);
                        } else {
                            continue;
                        }
                    }

                }
            }
        }
        //To remove duplication
        Set<String> toRemove = new LinkedHashSet<String>();
        // Rebuilding through a LinkedHashSet drops repeated entries while keeping first-seen
        // order. It runs at the end of every recursive call too, and only fileListDocument is
        // rebuilt.
        toRemove.addAll(fileListDocument);
        fileListDocument.clear();
        fileListDocument.addAll(toRemove);

        return fileListDocument;

    }

    /**
     * True once a scan has created the lists and at least one photo, WhatsApp photo, video,
     * WhatsApp video or music entry exists; documents do not count. Only fileListPhoto is
     * null-checked because getAllShownImagesPath creates all the lists together.
     */
    public static boolean getURLStarted(){
        if (UrlHelper.fileListPhoto != null && (UrlHelper.fileListPhoto.size() > 0 ||
                UrlHelper.fileListWhatsAppPhoto.size() > 0 ||
                UrlHelper.fileListVideo.size() > 0 ||
                UrlHelper.fileListWhatsAppVideo.size() > 0 ||
                UrlHelper.fileListMusic.size() > 0)) {
                return true;
        }
        return false;
    }
}
