/*
 * Helpers for the hot-fix payload files in Context.getFilesDir(): read, write, delete, and a
 * copy-then-delete move that rotates file_temp, file_dex and file_backup. writePrivateFileCover is
 * the basic move, and writePrivateFileSwap and restoresDexFile build the upgrade and the rollback
 * on it. Class loaders need a real path, so readPrivateFileCache exports a private file into the
 * cache directory as a .jar copy and leaves it to callers to delete that copy.
 */
package com.welnemex.sdk.frame.load;

import android.content.Context;

import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class DexFileUtils {

	private static final String TAG = "DexFileUtil";

    // readPrivateFile
	public static InputStream readPrivateFileInputStream(Context context, String fileName) {
		// Returns null after printing the stack trace when the file does not exist, so callers
		// must cope with a null stream.
		FileInputStream in = null;
		try {
			in = context.openFileInput(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return in;
	}

	public static File getDexFileCache(Context context) {
		return DexFileUtils.readPrivateFileCache(context, "file_dex");
	}
	
	/**
	 * Writes <fileName>.jar into getCacheDir() on every call and overwrites any earlier copy.
	 * Returns null if the private file is missing or the copy fails, which callers read as no
	 * payload.
	 */
	public static File readPrivateFileCache(Context context, String fileName){
		try {
			File file = new File(context.getCacheDir(), fileName + ".jar");
			InputStream is = context.openFileInput(fileName);
			FileOutputStream fos = new FileOutputStream(file);
			StreamUtils.copyStream(is, fos);
			return file;
		} catch (Exception e) {
			BlackLog.showLogE(TAG, "readPrivateFile  err = " + e.toString());
		}
		return null;
	}

    // writePrivateFile
	public static boolean writePrivateFile(Context context, String fileName, InputStream is) {
		try {
			// The old file is removed before writing, so if the copy then throws, false is
			// returned and the name holds only partial new data or nothing.
			deletePrivateFile(context, fileName);
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			BlackLog.showLogD(TAG, "writePrivateFile = " + context.getFilesDir() + File.separator + fileName);
			StreamUtils.copyStream(is, fos);
			return true;
		} catch (Exception e) {
			BlackLog.showLogE(TAG, "writePrivateFile = " + e.toString());
		}
		return false;
	}

    // deletePrivateFile
	public static boolean deleteAllPrivateFile(Context context) {
		try {
			// True only when all three files existed and were deleted; a file that was already
			// absent makes the result false even though none of the three remains.
			boolean isDeleteSuccess1 = context.deleteFile("file_dex");
			BlackLog.showLogI(TAG, "deleteAllPrivateFile -> file_dex deleteFile = " + isDeleteSuccess1);
			boolean isDeleteSuccess2 = context.deleteFile("file_backup");
			BlackLog.showLogI(TAG, "deleteAllPrivateFile -> file_backup deleteFile = " + isDeleteSuccess2);
			boolean isDeleteSuccess3 = context.deleteFile("file_temp");
			BlackLog.showLogI(TAG, "deleteAllPrivateFile -> file_temp deleteFile = " + isDeleteSuccess3);
            return isDeleteSuccess1 && isDeleteSuccess2 && isDeleteSuccess3;
		} catch (Exception e) {
			BlackLog.showLogE(TAG, "writePrivateFile = " + e.toString());
		}
		return false;
	}

	public static boolean deletePrivateFile(Context context, String fileName) {
		boolean isDeleteSuccess = false;
		try {
            isDeleteSuccess = context.deleteFile(fileName);
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "writePrivateFile = " + e.toString());
        }
        return isDeleteSuccess;
    }

	/**
	 * Rotation for a new download: main moves to backup, then temp moves to main. Results 1 and 2
	 * both go on to install temp, so a failed main-to-backup move caused by a non-IO exception
	 * still ends in success. Only an IOException (result 0) stops before temp is moved.
	 */
	public static boolean writePrivateFileSwap(Context context, String mainPath, String backupPath,
			String tempPath) {
		boolean isSuccess;
		switch (writePrivateFileCover(context, mainPath, backupPath)) {
		case 1:
			BlackLog.showLogD(TAG, "writePrivateFileSwap : Dex -> Backup success");
			if (writePrivateFileCover(context, tempPath, mainPath) == 1) {
				BlackLog.showLogD(TAG, "writePrivateFileSwap : Temp -> Dex success");
				isSuccess = true;
			} else {
				BlackLog.showLogE(TAG, "writePrivateFileSwap : Temp -> Dex fail");
				isSuccess = false;
			}
			break;
		case 2:
			BlackLog.showLogE(TAG, "writePrivateFileSwap : Dex -> Backup fail");
			if (writePrivateFileCover(context, tempPath, mainPath) == 1) {
				BlackLog.showLogD(TAG, "writePrivateFileSwap : Temp -> Dex success");
				isSuccess = true;
			} else {
				BlackLog.showLogE(TAG, "writePrivateFileSwap : Temp -> Dex fail");
				isSuccess = false;
			}
			break;
		default:
			BlackLog.showLogE(TAG, "writePrivateFileSwap : Dex -> Backup fail");
			isSuccess = false;
			break;
		}
		return isSuccess;
	}

	/**
	 * Rollback moves file_backup over file_dex and removes the backup, so a second call has no
	 * backup left to restore.
	 */
	public static void restoresDexFile(Context context) {

		writePrivateFileCover(context, "file_backup", "file_dex");
	}

    // 写入到私有中 0 | 1 | 2
	public static int writePrivateFileCover(Context context, String orginPath, String targetPath) {
		try {
			deletePrivateFile(context, targetPath);
			StreamUtils.copyStream(readPrivateFileInputStream(context, orginPath),
					context.openFileOutput(targetPath, Context.MODE_PRIVATE));
			boolean isDeleted = deletePrivateFile(context, orginPath);
			BlackLog.showLogI(TAG, targetPath + " copy = success");
			BlackLog.showLogI(TAG, orginPath + " delete = " + isDeleted);
			return 1;
		} catch (IOException e) {
			BlackLog.showLogE(TAG, "writePrivateFileSwap 0 IOException = " + e.toString());

			BlackLog.showLogI(TAG, targetPath + " delete = " + deletePrivateFile(context, targetPath));
			return 0;
		} catch (Exception e) {
			BlackLog.showLogE(TAG, "writePrivateFileSwap 2 Exception = " + e.toString());

			BlackLog.showLogE(TAG, targetPath + " delete = " + deletePrivateFile(context, targetPath));
			return 2;
		}
	}
}
