/*
 * Represents an uploaded file whose contents are held in a byte array. It offers the IFile
 * operations by streaming from that array or writing it out.
 */
package com.netty.web.server.domain;

import com.netty.web.server.inter.IFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MemoryFile implements IFile {

    private String name;
    private String fileName;
    private byte[] data;

    public MemoryFile(final String _name, final String _fileName, final byte[] _data) {
        this.name = _name;
        this.fileName = _fileName;
        this.data = _data;
    }

    @Override
    public String getName() {

        return this.name;
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException {
        // Each call returns a fresh stream over the same array, starting at the first byte.
        return new ByteArrayInputStream(this.data);
    }

    @Override
    public boolean renameTo(final File destFile) throws IOException {
        // Writes the bytes to destFile, replacing any existing content, and returns true unless an
        // IOException is thrown; the finally block closes the stream even when write fails.
        FileOutputStream fos = new FileOutputStream(destFile);
        try {
            fos.write(this.data);
        } finally {
            fos.close();
        }
        return true;
    }

    @Override
    public String getFileName() {

        return fileName;
    }

    @Override
    public String toString() {

        return String.format("MemoryFile/name:%s,fileName:%s,size:%s", this.name, this.fileName, this.data.length);

    }
}
