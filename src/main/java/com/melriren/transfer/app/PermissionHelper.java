/*
 * Checks storage and fine location permissions and, when any is missing, fires a request and
 * returns false at once. The user's answer arrives later in the Activity's permission result
 * callback, tagged with the request code of the method that asked. A true return means every
 * permission that method checks is already granted.
 */
package com.melriren.transfer.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the permissions for the Context and asks for the missing ones through the Activity that
 * it is constructed with.
 */
public class PermissionHelper {
    Context cxt;
    Activity activity;
    /**
     * Request codes passed to requestPermissions so the Activity's result callback can tell the
     * full check (1) from the location-only check (2).
     */
    public static final int REQUIRED_PERMISSIONS_REQUEST = 0x01;
    public static final int REQUIRED_PERMISSIONS_REQUEST_LOCATION = 0x02;

    public static List<String> listPermissionsNeededLocation = new ArrayList<>();

    /**
     * Each check empties its list first, so the lists hold just the permissions still ungranted at
     * the last check.
     */
    public static List<String> listPermissionsNeeded = new ArrayList<>();

    /**
     * Package-private, so only classes in this package can create one; cxt is used for the checks
     * and activity for the requests.
     */
    PermissionHelper(Context cxt, Activity activity) {
        this.cxt = cxt;
        this.activity = activity;
    }


    /**
     * Only the missing permissions are requested: if just read storage is granted, the request
     * lists write storage and fine location, and the method returns false.
     */
    public boolean checkAndRequestPermissions() {
        int readStoragePermission = ContextCompat.checkSelfPermission(cxt, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(cxt, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationPermission = ContextCompat.checkSelfPermission(cxt, Manifest.permission.ACCESS_FINE_LOCATION);

        listPermissionsNeeded.clear();
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PermissionHelper.REQUIRED_PERMISSIONS_REQUEST);
            return false;
        } else
            return true;
    }


    /**
     * Same pattern for fine location alone, using request code 2; it refills
     * listPermissionsNeededLocation and leaves listPermissionsNeeded as it was.
     */
    public boolean checkAndRequestPermissionsforLocation() {

        int locationPermission = ContextCompat.checkSelfPermission(cxt, Manifest.permission.ACCESS_FINE_LOCATION);
        listPermissionsNeededLocation.clear();
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeededLocation.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!listPermissionsNeededLocation.isEmpty()) {
            ActivityCompat.requestPermissions(activity, listPermissionsNeededLocation.toArray(new String[listPermissionsNeededLocation.size()]), PermissionHelper.REQUIRED_PERMISSIONS_REQUEST_LOCATION);
            return false;
        } else
            return true;
    }


    /**
     * Checks write storage only and never asks the user, so it reports the current grant without
     * showing a prompt.
     */
    public boolean doesUserHaveStoragePermissionPermission(){

        return (cxt.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);


    }

}
