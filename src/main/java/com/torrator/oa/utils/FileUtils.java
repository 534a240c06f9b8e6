/*
 * Reports whether external storage is mounted, and empties a directory tree while keeping its
 * root.
 */
package com.torrator.oa.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * SD卡是否可用
	 */
	public static boolean CheckSDExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 删除文件夹中的所有文件，文件夹本身保留
	 */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory()) {
				// Contents are removed first because File.delete fails on a non-empty directory;
				// the result of delete is ignored.
				delAllFile(file.getAbsolutePath());
			}
			file.delete();
		}
	}
}
