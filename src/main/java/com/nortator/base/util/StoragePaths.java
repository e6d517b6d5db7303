/*
 * Builds file paths under a fixed folder in the public DCIM directory, creating that folder and
 * any named subfolder on demand. The root is cached only after it exists or has been created. When
 * creation fails, getDirectory returns an empty string, so built paths fall back to the bare file
 * name.
 */
package com.nortator.base.util;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StoragePaths {

	private static String rootDirectory = null;

	public static String buildFilePath(String dirName, String fileName, String ext) {
		// With a null ext, dirName is ignored and the file goes in the root folder.
		return ext == null ? getRootDirectory() + fileName : getDirectory(dirName) + fileName + "." + ext;
	}

	public static String buildNamedFilePath(String fileName, String ext) {
		return ext == null ? getRootDirectory() + fileName : getRootDirectory() + fileName + "." + ext;
	}

	public static String buildDirFilePath(String dirName, String fileName) {
		return getDirectory(dirName) + fileName;
	}

	public static String getFilePath(String name) {
		return buildNamedFilePath(name, null);
	}

	public static String createTimestampPath(String ext) {
		// Integer between 0 to 9999 included
		int random = (int) (Math.random() * (9999 + 1));
		return buildNamedFilePath(System.currentTimeMillis() + "-" + random, ext);
	}

	public static String getDirectory(String dirName) {
		if (rootDirectory == null) {
			String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
			root += "/Acagrid/";

			File rootDir = new File(root);
			if (!rootDir.exists() && !rootDir.mkdirs()) {
				return "";
			} else {
				rootDirectory = root;
			}
		}

		if (TextUtils.isEmpty(dirName)) {
			return rootDirectory;
		} else {
			String path = rootDirectory + dirName + "/";
			File dir = new File(path);
			if (!dir.exists() && !dir.mkdirs()) {
				return "";
			}
			return path;
		}
	}

	public static String getRootDirectory() {
		return getDirectory(null);
	}

	public static String buildImageName(String userId, String grid, String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only the bounds are decoded, so no pixels are loaded, and an undecodable file leaves
		// width and height at -1. A 1200x800 image gives its hash part followed by _W1200_H800_G0.
		BitmapFactory.decodeFile(filePath, options);

		StringBuilder gridNameBuild = new StringBuilder();
		gridNameBuild.append(HashUtils.hash(userId + grid + System.currentTimeMillis())).append("_")
				.append("W").append(options.outWidth).append("_")
				.append("H").append(options.outHeight).append("_")
				.append("G").append("0");

		return gridNameBuild.toString();
	}
}
