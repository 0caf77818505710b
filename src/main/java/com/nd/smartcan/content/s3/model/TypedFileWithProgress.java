/*
 * Sends a file as a request body and reports progress after every 4096-byte read. Each report
 * carries a copy of the bytes just written, the running total, the offset where that piece began
 * and the whole file length. An exception thrown by the listener is printed and swallowed, so it
 * never stops the write. The file is closed even when reading or writing fails.
 */
package com.nd.smartcan.content.s3.model;

import android.util.Log;

import com.nd.android.smartcan.network.mime.TypedFile;
import com.nd.smartcan.content.s3.upload.IProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class TypedFileWithProgress extends TypedFile {

	private final IProgressListener mIProgressListener;

	public TypedFileWithProgress(String mimeType, File file,
			IProgressListener iProgressListener) {
		super(mimeType, file);

		mIProgressListener = iProgressListener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		long total = 0;

		// Length is taken once before the loop, so each progress report uses the same total size.
		long length = this.length();
		FileInputStream in = new FileInputStream(this.file());

		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
				if (mIProgressListener != null) {
					try {
						// The buffer is reused by the next read, and the last read may fill only
						// part of it. Copying len bytes gives the listener a stable array of the
						// exact size.
						byte[] body = Arrays.copyOf(buffer, len);
						// For a 10000-byte file the calls are (total 4096, start 0), (8192, 4096)
						// and (10000, 8192), each with length 10000.
						mIProgressListener.onProgress(body, total,
								total - len, length);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Log.i("TypedFileWithProgress", "outstream write complete");
		} finally {
			in.close();
		}
	}
}
