/*
 * Groups the input and output streams of one mux connection with its device.
 */
package com.motorola.cn.appcable.protocol.model;

import java.io.InputStream;
import java.io.OutputStream;

public class UsbMuxConnection {
    public InputStream inputStream;
    public OutputStream outputStream;
    public Device device;
}
