package com.melriren.transfer.app;

/**
 * A device found on the Wi-Fi: its access code and its address.
 */
public class Ipbean {

    private String deviceId;
    private String ip;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
