/*
 * Creates heap ByteBuffers either sized from an int or filled with a copy of a byte array. The
 * byte order is little-endian unless a ByteOrder is given.
 */
package com.motorola.cn.appcable.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtil {

    public static ByteBuffer buildByteBigStream(byte[] bytes)
    {
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // After put, the position sits at bytes.length, so callers must flip or rewind before
        // reading.
        buffer.put(bytes);
        return buffer;
    }

    public static ByteBuffer buildByteBigStream(byte[] bytes, ByteOrder byteOrder)
    {
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
        buffer.order(byteOrder);
        buffer.put(bytes);
        return buffer;
    }

    public static ByteBuffer buildByteBigStream(int l)
    {
        // The new buffer is zero-filled with position 0 and limit l.
        ByteBuffer buffer = ByteBuffer.allocate(l);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer;
    }

    public static ByteBuffer buildByteBigStream(int l, ByteOrder byteOrder)
    {
        ByteBuffer buffer = ByteBuffer.allocate(l);
        buffer.order(byteOrder);
        return buffer;
    }
}
