/*
 * Writes values in the layout FleaInputStream reads back: tags and integers as varints, booleans
 * as one byte, doubles as eight big-endian bytes, and strings and arrays after their varint
 * length.
 */
package com.dalvaza.flea;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the search server's side: writes answers in the flea format that FleaInputStream
 * reads, for the tests and the example. Every method returns this, so an answer is one chain.
 */
public class FleaOutputStream extends FilterOutputStream {

    public FleaOutputStream(OutputStream out) {
        super(out);
    }

    /** One plain byte: a continuation byte or the synthesis flag. */
    public FleaOutputStream raw(int b) throws IOException {
        out.write(b);
        return this;
    }

    public FleaOutputStream tag(int n) throws IOException {
        return varint(n);
    }

    /** Tag 0, which closes an object. */
    public FleaOutputStream end() throws IOException {
        return tag(0);
    }

    public FleaOutputStream field(int n, long value) throws IOException {
        return tag(n).varint(value);
    }

    public FleaOutputStream field(int n, boolean value) throws IOException {
        return tag(n).raw(value ? 1 : 0);
    }

    public FleaOutputStream field(int n, double value) throws IOException {
        return tag(n).bits(value);
    }

    public FleaOutputStream field(int n, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        tag(n).varint(bytes.length);
        out.write(bytes);
        return this;
    }

    public FleaOutputStream field(int n, int[] values) throws IOException {
        tag(n).varint(values.length);
        for (int value : values) {
            varint(value);
        }
        return this;
    }

    public FleaOutputStream field(int n, long[] values) throws IOException {
        tag(n).varint(values.length);
        for (long value : values) {
            varint(value);
        }
        return this;
    }

    public FleaOutputStream field(int n, double[] values) throws IOException {
        tag(n).varint(values.length);
        for (double value : values) {
            bits(value);
        }
        return this;
    }

    private FleaOutputStream varint(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
        return this;
    }

    private FleaOutputStream bits(double value) throws IOException {
        long bits = Double.doubleToLongBits(value);
        for (int shift = 56; shift >= 0; shift -= 8) {
            out.write((int) (bits >>> shift));
        }
        return this;
    }
}
