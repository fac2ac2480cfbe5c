/*
 * Reads a file fully into memory in 2 KB chunks through a ByteArrayOutputStream; show returns an
 * empty array until load completes.
 */
package jp.ne.zallenor.unofficial.io;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole file into memory; show() returns what load() read.
 */
public class EMBinaryReader {
	private String path;
	private InputStream stream;
	private byte[] data;

	public EMBinaryReader(String aPath) {
		path = aPath;
		data = new byte[0];
	}

	public void load() throws IOException {
		// The stream stays open after load, and also when a read fails; close releases it and can
		// be called more than once.
		stream = new FileInputStream(path);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] tmpBuffer = new byte[2048];
		int count;
		while ((count = stream.read(tmpBuffer)) != -1) {
			buffer.write(tmpBuffer, 0, count);
		}
		data = buffer.toByteArray();
	}

	public byte[] show() {
		return data;
	}

	public void close() throws IOException {
		if (stream != null) {
			stream.close();
			stream = null;
		}
	}
}
