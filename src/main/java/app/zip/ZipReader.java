package app.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the content of a zip archive into memory.
 */
public class ZipReader {

	/** The bytes of the archive's first file entry; an archive without one gives null. */
	public static ByteArrayOutputStream readEntry(ZipFile zipFile) throws IOException {
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			if (entry.isDirectory()) continue;
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			InputStream input = zipFile.getInputStream(entry);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
			} finally {
				input.close();
			}
			return output;
		}
		return null;
	}
}
