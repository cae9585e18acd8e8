/*
 * Unpacks zip archives into a directory on disk. The path overload opens the file as a stream and
 * passes it to the stream overload. That overload walks the entries in archive order, creates
 * directories and copies file bytes through a buffer. It logs any failure and reports the outcome
 * as a boolean.
 */
package com.syrivan.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	/**
	 * Extracts every entry under destDirPath. Existing files are left untouched. Any exception
	 * stops the rest of the archive, is logged and gives false. The stream is closed either way.
	 */
	public static boolean unzip(InputStream inputStream,  String destDirPath) {
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		try {
			String destCanonicalPath = new File(destDirPath).getCanonicalPath();
			// The trailing separator makes the prefix check exact: "/data/out/" is not a prefix of
			// "/data/out2/x", but a bare "/data/out" would be.
			if (!destCanonicalPath.endsWith(File.separator)) destCanonicalPath += File.separator;
			ZipEntry zipEntry = null;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				String zipEntryName = zipEntry.getName();
				File file = new File(destDirPath, zipEntryName);
				// skip entries that would resolve outside the destination directory
				if (!file.getCanonicalPath().startsWith(destCanonicalPath)) continue;
				if (file.exists()) continue;
				if (zipEntry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent directories are not created here. A file entry needs its directory
					// made by an earlier entry or already on disk; otherwise FileOutputStream
					// throws and extraction stops.
					byte buffer[] = new byte[4096];
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8192);
					try {
						int count;
						// read returns -1 at the end of the current entry, not of the whole
						// archive, so this loop copies exactly one entry.
						while ((count = zipInputStream.read(buffer, 0, 4096)) != -1) {
							bufferedOutputStream.write(buffer, 0, count);
						}
						bufferedOutputStream.flush();
					} finally {
						bufferedOutputStream.close();
					}
				}
			}
			zipInputStream.close();
			return true;
		} catch (Exception ex) {
			Log.e("SYRIVAN", ex.getMessage(), ex);
			return false;
		} finally {
			try {
				zipInputStream.close();
			} catch (IOException ex) {
				Log.e("SYRIVAN", ex.getMessage(), ex);
			}
		}
	}
	
	public static boolean unzip(String filePath, String destDirPath) {
		File f = new File(filePath);
		try {
			// The stream overload closes this stream. A file that cannot be opened is logged and
			// gives false.
			InputStream inputStream = new FileInputStream(f);
			return unzip(inputStream, destDirPath);
		}
		catch (Exception ex) {
			Log.e("SYRIVAN", ex.getMessage(), ex);
			return false;
		}
	}
	
}
