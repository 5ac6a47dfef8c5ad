package com.dalvaza.flea;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the flea binary format: an object is its fields, each a coded tag then the value, closed
 * by tag 0. Integers are varints (7 bits a byte, low bits first, high bit set on all but the last
 * byte). End of stream inside a value throws EOFException.
 */
public class FleaInputStream extends FilterInputStream {

    private final DataInputStream data;

    public FleaInputStream(InputStream in) {
        super(in);
        this.data = new DataInputStream(in);
    }

    public int readCodedTag() throws IOException {
        return readIntField();
    }

    public long readLongField() throws IOException {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = data.readByte();
            value |= (long) (b & 0x7F) << shift;
            if (b >= 0) {
                return value;
            }
        }
    }

    public int readIntField() throws IOException {
        return (int) readLongField();
    }

    public boolean readBooleanField() throws IOException {
        return data.readByte() != 0;
    }

    public double readDoubleField() throws IOException {
        return data.readDouble();
    }

    public String readStringField() throws IOException {
        byte[] bytes = new byte[readIntField()];
        data.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public int[] readIntarrayField() throws IOException {
        int[] values = new int[readIntField()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readIntField();
        }
        return values;
    }

    public long[] readLongarrayField() throws IOException {
        long[] values = new long[readIntField()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readLongField();
        }
        return values;
    }

    public double[] readDoublearrayField() throws IOException {
        double[] values = new double[readIntField()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readDoubleField();
        }
        return values;
    }
}
