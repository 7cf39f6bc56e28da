/*
 * Represents an uploaded file already stored on disk at path, exposing it through IFile without
 * holding its bytes in memory.
 */
package com.netty.web.server.domain;

import com.netty.web.server.inter.IFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DiskFile implements IFile {
    private String name;
    private String fileName;


    private String path;


    public DiskFile(final String _name, final String _fileName, final String _path) {
        this.name = _name;
        this.fileName = _fileName;
        this.path = _path;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException {
        return new FileInputStream(this.path);
    }

    @Override
    public boolean renameTo(final File destFile) throws IOException {
        // Moves the file with File.renameTo, which reports failure by returning false rather than
        // throwing.
        return new File(this.path).renameTo(destFile);
    }

    @Override
    public String getFileName() {
        return this.fileName;
    }

    @Override
    public String toString() {

        // File.length returns 0 when the file no longer exists, for instance after a successful
        // renameTo.
        return String.format("DiskFile/name:%s,fileName:%s,size:%s,path:%s", this.name, this.fileName, new File(this.path).length(), this.path);
    }
}
