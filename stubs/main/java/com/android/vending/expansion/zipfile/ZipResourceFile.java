package com.android.vending.expansion.zipfile;

import java.io.ByteArrayInputStream;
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
		return zip.stream().map(e -> new ZipEntryRO()).toArray(ZipEntryRO[]::new);
	}

	/**
	 * Null for a missing entry. The stream holds the whole entry, so available() is its length.
	 */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntry entry = zip.getEntry(assetPath);
		if (entry == null)
			return null;
		try (InputStream in = zip.getInputStream(entry)) {
			return new ByteArrayInputStream(in.readAllBytes());
		}
	}
}
