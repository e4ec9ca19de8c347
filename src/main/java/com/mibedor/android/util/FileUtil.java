package com.mibedor.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtil {

	public static void writeFileToInternalStorage(final Context context,
			final String filename, final String output) {
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(context
					.openFileOutput(filename, Context.MODE_PRIVATE)));
			bufferedWriter.write(output);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String readFileFromInternalStorage(final Context context,
			final String filename) {
		String result = null;
		BufferedReader reader = null;
		final String nl = System.getProperty("line.separator");
		try {
			reader = new BufferedReader(new InputStreamReader(context
					.openFileInput(filename)));
			final StringBuffer stringBuffer = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				stringBuffer.append(line + nl);
			}
			result = stringBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static void appendStringToFile(final Context context,
			final String filename, final String output) {
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(context
					.openFileOutput(filename, Context.MODE_APPEND)));
			bufferedWriter.append(output);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void deleteInternalFile(final Context context,
			final String filename) {

		context.deleteFile(filename);
	}

	/**
	 * Reads a file from the external storage into a string.
	 * 
	 * @return the file content, or null if it could not be read
	 * @throws ExternalStorageNotMountedException
	 *             external storage is not mounted. external storage maybe
	 *             mounte on the pc or has been removed
	 */
	public static String readFileFromExternalStorage(
			final String directoryType, final String filename)
			throws ExternalStorageNotMountedException {
		String result = null;
		BufferedReader reader = null;
		final String nl = System.getProperty("line.separator");
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(getExternalFile(directoryType, filename))));
			final StringBuffer stringBuffer = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				stringBuffer.append(line + nl);
			}
			result = stringBuffer.toString();
		} catch (ExternalStorageNotMountedException e) {
			throw e; // we let this propagate up
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static void rewriteFileToExternalStorage(final String directoryType, final String filename, final String output) throws ExternalStorageNotMountedException {
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getExternalFile(directoryType, filename), false)));
			bufferedWriter.write(output);
		} catch (ExternalStorageNotMountedException e){
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void deleteExternalFile(final String directoryType, final String filename)
			throws ExternalStorageNotMountedException {

		if (directoryType != null && filename != null) {
			getExternalFile(directoryType, filename).delete();
		}
	}
	
	/**
	 * Check to see if a file in the external storage exists.
	 * @param directoryType  Directory type needs to be relative to the types supported by the platform
	 * @param filename name of the file inside that directory
	 * @return true if the file exists
	 * @throws ExternalStorageNotMountedException occurs when external storage is not mounted.
	 */
	public static boolean doesExternalFileExist(final String directoryType, final String filename) throws ExternalStorageNotMountedException{
		if (directoryType != null && filename != null) {
			return getExternalFile(directoryType, filename).exists();
		} else {
			throw new IllegalArgumentException("directoryType/filename cannot be null");
		}
	}
	
	/**
	 * Does a few things. 1) checks external storage is mounted.
	 * 2) returns external file based on parameters passed in.
	 * @param directoryType
	 * @param filename
	 * @return the file in the public external directory of the given type
	 * @throws ExternalStorageNotMountedException
	 */
	public static File getExternalFile(final String directoryType, final String filename) throws ExternalStorageNotMountedException{
		
		if (!isExternalStorageWritable()) {
			throw new ExternalStorageNotMountedException();
		}
		return new File(Environment.getExternalStoragePublicDirectory(directoryType), filename);
	}
	public static boolean isExternalStorageWritable() {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public static class ExternalStorageNotMountedException extends Exception {

		private static final long serialVersionUID = -8202391895671285920L;

		public ExternalStorageNotMountedException() {
			super(
					"external storage is not mounted. external storage maybe mounte on the pc or has been removed");
		}
	}
}
