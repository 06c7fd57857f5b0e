package com.torlefen.base;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CppDataOutputStream extends DataOutputStream {

    public CppDataOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Writes the int as four bytes, least significant first. For example, 0x12345678 goes out as
     * 78 56 34 12.
     */
    public void writeCppInt(int val) throws IOException {
        write((byte) (val & 0xFF));
        write((byte) ((0xFF00 & val) >> 8));
        write((byte) ((0xFF0000 & val) >> 16));
        write((byte) ((~0xFFFFFF & val) >> 24));
    }

    public void writeCppString(String val) throws IOException {
        byte[] values = val.getBytes("UTF-16LE");
        int len = val.length();
        writeCppInt(len);
        if(len > 0) {
            // Little-endian like the int prefix, with no byte-order mark: two bytes per char,
            // matching the char-count prefix.
            write(values, 0, len * 2);
        }
    }
}
