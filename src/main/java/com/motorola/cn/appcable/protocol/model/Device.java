/*
 * Holds the identifiers of one attached device. connect opens a PlistSocket to it by passing
 * deviceId and port to a new UsbMux, so deviceId must be set first.
 */
package com.motorola.cn.appcable.protocol.model;

import com.motorola.cn.appcable.exception.MuxError;
import com.motorola.cn.appcable.protocol.PlistSocket;
import com.motorola.cn.appcable.protocol.UsbMux;

public class Device {
    public String serialNumber;
    public String connectionType;
    public Integer deviceId;
    public Integer port = 62078;
    public String locationId;
    public String productId;


    public PlistSocket connect() throws MuxError {
        UsbMux usbMux = new UsbMux();
        return usbMux.deviceConnect(deviceId, port);
    }


}
