package com.mitaria.contactos.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * Lower case without accents, e.g. "Ángel" gives "angel"; used to order contacts.
	 */
	public static String normalize(String text) {
		// NFD splits "Á" into "A" plus a combining accent, which the regex removes. Locale.ROOT
		// keeps lower-casing the same under any device locale, such as Turkish.
		return Normalizer.normalize(text, Normalizer.Form.NFD)
				.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.ROOT);
	}

	/**
	 * A date stamp that is safe in a file name, e.g. "20240131_235959".
	 */
	public static String getFormatedDate(Date date) {
		// Locale.US keeps the digits ASCII whatever the device locale is.
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date);
	}

	/**
	 * Writes contents to fileName in the files directory, readable by the app that receives the
	 * share, and returns its Uri; null when it cannot be written.
	 */
	public static Uri stringToFile(Context context, String contents, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(contents.getBytes("UTF-8"));
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		file.setReadable(true, false);
		return Uri.fromFile(file);
	}
}
