/*
 * Describes a file carried in a request: the request field key, the file name, a readable stream
 * and a move to a target File, each of which may throw I/O exceptions.
 */
package com.netty.web.server.inter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public interface IFile {
	
	public String getName(); //请求字段中的Key
	
	public String getFileName(); //文件名称

	public InputStream getInputStream() throws FileNotFoundException;
	
	public boolean renameTo(File file) throws IOException;
}
