package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Replacement for ZipResourceFile of Google's downloader library, which no registry here serves:
 * only the members that the game calls, handing on to java.util.zip.
 */
public class ZipResourceFile {

	/**
	 * One entry of the file; the game only counts them.
	 */
	public static final class ZipEntryRO {
	}

	private final ZipFile zip;

	public ZipResourceFile(String zipFileName) throws IOException {
		zip = new ZipFile(zipFileName);
	}

	public ZipEntryRO[] getAllEntries() {
		// Entries here are empty, unlike the library's ZipEntryRO, which holds each entry's name
		// and sizes.
		return zip.stream().map(e -> new ZipEntryRO()).toArray(ZipEntryRO[]::new);
	}

	/**
	 * Null for a missing entry. The entry's stream reports what is left of it in available(), so
	 * before the first read that is its whole length.
	 */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntry entry = zip.getEntry(assetPath);
		return entry == null ? null : zip.getInputStream(entry);
	}
}
