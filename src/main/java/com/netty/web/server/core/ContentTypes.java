/*
 * Maps a file name's extension to a MIME type using a fixed table filled once in a static
 * initializer, and falls back to a generic binary type for any extension not in the table.
 */
package com.netty.web.server.core;

import java.util.HashMap;
import java.util.Map;

public class ContentTypes {
    /**
     * Keys are lowercase extensions without the dot; the map is written only during class
     * initialization and only read afterwards.
     */
    private static final Map<String, String> contentTypeMaps = new HashMap<String, String>();

    static {
        contentTypeMaps.put("html", "text/html");
        contentTypeMaps.put("css", "text/css");
        contentTypeMaps.put("js", "application/javascript");
        contentTypeMaps.put("jpg", "image/jpg");
        contentTypeMaps.put("jpeg", "image/jpeg");
        contentTypeMaps.put("png", "image/png");
        contentTypeMaps.put("bmp", "image/bmp");
        contentTypeMaps.put("webp", "image/webp");
        contentTypeMaps.put("txt", "text/plain");
        contentTypeMaps.put("json", "application/json");
        contentTypeMaps.put("mp4", "video/mp4");
        contentTypeMaps.put("flv", "video/flv");
        contentTypeMaps.put("swf", "application/swf");
        contentTypeMaps.put("avi", "video/x-msvideo");
        contentTypeMaps.put("mp3", "audio/mp3");
        contentTypeMaps.put("wmv", "audio/wmv");
        contentTypeMaps.put("xls", "application/vnd.ms-excel");
        contentTypeMaps.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    }

    /**
     * 根据指定的文件名获取mime类型
     *
     * @param fileName
     */
    public static String getFileContentType(String fileName) {
        // The lookup key is the text after the last dot, e.g. "Photo.JPG" gives "JPG", lowercased
        // to "jpg", which yields "image/jpg"; a name without a dot stays one element, so the whole
        // name is looked up.
        String[] tempArrays = fileName.split("\\.");

        String contentType = contentTypeMaps.get(tempArrays[tempArrays.length - 1].toLowerCase());
        // Unknown extensions, including the whole name when there is no dot, get
        // "application/octet-stream".
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        return contentType;
    }
}
