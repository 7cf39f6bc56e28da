/*
 * Decodes the body of a POST form request once, in the constructor, into text parameters keyed by
 * name, with all values kept in order, and uploaded files keyed by field name. Requests that are
 * not POST, or that lack a form or multipart content type, leave both maps empty. Netty's decoder
 * may keep upload data in temporary files, so callers read the maps first and then call release,
 * which destroys the decoder.
 */
package com.netty.web.server.core;

import com.netty.web.server.common.Consts;
import com.netty.web.server.domain.DiskFile;
import com.netty.web.server.domain.MemoryFile;
import com.netty.web.server.exception.FormDataDecoderException;
import com.netty.web.server.inter.IFile;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POST表单解析,支持application/x-www-form-urlencoded和multipart/form-data
 */
public class PostFormDataDecoder {

    /**
     * Shared by all instances; MINSIZE lets the factory keep small uploads in memory and move
     * larger ones to disk.
     */
    private static final DefaultHttpDataFactory factory = new DefaultHttpDataFactory(DefaultHttpDataFactory.MINSIZE);
    private HttpPostRequestDecoder decoder;
    private Map<String, List<String>> params = new HashMap<String, List<String>>();
    private Map<String, IFile> files = new HashMap<String, IFile>();

    public PostFormDataDecoder(FullHttpRequest request) {
        String contentType = request.headers().getAndConvert(HttpHeaderNames.CONTENT_TYPE);
        // The content type is matched by prefix, so trailing parameters such as charset or
        // boundary are accepted.
        if (request.method() != HttpMethod.POST || contentType == null
                || !(contentType.startsWith("application/x-www-form-urlencoded") || contentType.startsWith("multipart/form-data"))) {
            return;
        }
        try {
            // The body is decoded with the default character encoding from Consts.
            decoder = new HttpPostRequestDecoder(factory, request, Consts.defaultCharacterEncoding);
            for (InterfaceHttpData data : decoder.getBodyHttpDatas()) {
                if (data instanceof FileUpload) {
                    FileUpload upload = (FileUpload) data;
                    // In-memory uploads are copied into a MemoryFile; disk uploads are referred to
                    // only by the temporary file's path, so they must be read before release.
                    if (upload.isInMemory()) {
                        // A later upload under the same field name replaces the earlier one.
                        files.put(upload.getName(), new MemoryFile(upload.getName(), upload.getFilename(), upload.get()));
                    } else {
                        files.put(upload.getName(), new DiskFile(upload.getName(), upload.getFilename(), upload.getFile().getPath()));
                    }
                } else if (data instanceof Attribute) {
                    // Repeated fields accumulate: a=1&a=2 yields a -> [1, 2].
                    List<String> values = params.get(data.getName());
                    if (values == null) {
                        values = new ArrayList<String>();
                        params.put(data.getName(), values);
                    }
                    values.add(((Attribute) data).getValue());
                }
            }
        } catch (Exception e) {
            // The decoder is destroyed before the exception leaves the constructor, because the
            // caller never gets an instance on which to call release.
            release();
            throw new FormDataDecoderException("decode form data fail.", e);
        }
    }

    public Map<String, List<String>> getParams() {
        return params;
    }

    public Map<String, IFile> getFiles() {
        return files;
    }

    /**
     * 释放解析数据,包括磁盘上的临时文件
     */
    public void release() {
        // A second call does nothing, since decoder is cleared after destroy.
        if (decoder != null) {
            decoder.destroy();
            decoder = null;
        }
    }
}
