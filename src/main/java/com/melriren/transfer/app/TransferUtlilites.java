/*
 * Wraps two private SharedPreferences stores and a few Wi-Fi checks. Per-type boolean flags live
 * in the TRANSFER_VALUE store and default to true. A saved address list, stored as JSON, and a
 * time-limit index live in the STORAGE store. The Wi-Fi methods report whether the device is
 * joined to an access point or sharing a hotspot, cache the connected SSID and give the hotspot
 * gateway address.
 */
package com.melriren.transfer.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;

public class TransferUtlilites {

    public static String transfer_name = "TRANSFER_VALUE";
    /**
     * Static, so each new instance replaces the context used by every instance.
     */
    static Context cxt;
    String connectedSSID = "";
    private WifiManager wifiMgr;
    private final String STORAGE = "com.myapplication.inmind.com.app.STORAGE";
    private SharedPreferences preferences;


    public TransferUtlilites(Context context) {

        cxt = context;
        wifiMgr = (WifiManager)cxt.getSystemService(Context.WIFI_SERVICE);

    }

    public void saveInSp(String storedKEY , boolean value){

        SharedPreferences pref = cxt.getSharedPreferences(transfer_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(storedKEY, value);
        // commit writes synchronously, unlike the apply calls further down.
        editor.commit();

    }


    public boolean getFromSP(String storedKEY){

        SharedPreferences pref = cxt.getApplicationContext().getSharedPreferences(transfer_name, Context.MODE_PRIVATE);

        // Defaults to true, so a key that was never saved reads as enabled.
        return pref.getBoolean(storedKEY, true);

    }






    public boolean checkWifiOnAndConnected() {

        if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON

             WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

            // -1 means the adapter is on but not joined to any network, so the hotspot state
            // decides the result.
            if( wifiInfo.getNetworkId() == -1 ){
                return isSharingWiFi();
            }

            // Cached for getConnectedSSID; Android may return the name wrapped in double quotes.
            connectedSSID = wifiInfo.getSSID();

            return true; // Connected to an access point
        }
        else {

            return isSharingWiFi();
        }// Wi-Fi adapter is OFF
    }


    public String getConnectedSSID(){


        // Returns the value cached by the last joined checkWifiOnAndConnected call, or an empty
        // string before one; "----" when Wi-Fi and hotspot are both off.
        if(isSharingWiFi() || isWifiEnabled() ){

            return connectedSSID;
        }
        else {

            return "----";
        }

    }


    public boolean isWifiEnabled(){

        return wifiMgr.isWifiEnabled();
    }


    public boolean isSharingWiFi() {
        boolean result = false;

        try {
            // isWifiApEnabled is looked up by reflection, and any failure reads as false.
            Method method = wifiMgr.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            result = (Boolean) method.invoke( wifiMgr );

        } catch (Throwable ignored) {
        }

        return result;
    }


    public String getHotspotServerIP() {

        WifiManager wifiManager = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
        int hotIp = wifiManager.getDhcpInfo().gateway;

        String ip = Formatter.formatIpAddress(hotIp);

        try {
            InetAddress inetAddress = InetAddress.getByName(ip);
        } catch (Exception e) {
        }

        return ip;

    }
    
    public void storeAddressCode(ArrayList<String> ipAddressList) {

        preferences = cxt.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        final Gson gson = new Gson();
        String json = gson.toJson(ipAddressList);
        editor.putString("IpAddressArrayList", json);
        // apply writes in the background, without waiting.
        editor.apply();

    }

    public ArrayList<String> loadAddressCode() {
        preferences = cxt.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);

        //now get the address list from shared preferences
        final Gson gson = new Gson();
        String json = preferences.getString("IpAddressArrayList", null);
        java.lang.reflect.Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        // Gson returns null when no list has been stored.
        return gson.fromJson(json, type);
    }
    
    public void storeTimeLimitIndex(int timeIndex) {

        preferences = cxt.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("TimeIndex", timeIndex);
        editor.apply();

    }

    public int loadTimeLimitIndex() {
        preferences = cxt.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);

        // Returns 0 when no index has been stored.
        return preferences.getInt("TimeIndex",0);
    }

}
