/*
 * Stores settings as text files in directories. read returns a file's whole contents decoded as
 * UTF-8, or null on failure; write creates the directory and replaces the file with the text's
 * UTF-8 bytes; prepare creates a directory and, when asked, passes each file in it through a
 * NodeLoader keyed by its file name. The base directory is converted once in the constructor, and
 * getDefaultPath returns copies of it.
 */
package neat.system.audio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import neat.codec.ResourceStream;
import neat.dump.NodeLoader;
import neat.system.Host;
import neat.system.Service;

/**
 * The settings storage: node text files in the settings directory, which
 * the setting neat.settings.dir names.
 */
public class StorageService extends Service {
	public static final Object KEY = StorageService.class;

	private final ResourceStream baseDir;

	public StorageService(Host host, String baseDir) {
		super(host);
		this.baseDir = ResourceStream.fromString(baseDir);
	}

	public ResourceStream getBaseDir() {
		return baseDir;
	}

	public ResourceStream getDefaultPath() {
		return baseDir.copy();
	}

	/** Makes the directory; with load, reads each node file in it, kept under its file name. */
	public void prepare(ResourceStream dir, boolean load) {
		// The result of mkdirs is ignored, so an existing directory is fine.
		File folder = new File(dir.toString());
		folder.mkdirs();
		// listFiles gives null when the folder is not a readable directory; the loop condition
		// handles that as well as load being false.
		File[] files = load ? folder.listFiles() : null;
		for (int i = 0; files != null && i < files.length; i++) {
			ResourceStream path = ResourceStream.fromString(files[i].getPath());
			// An unreadable file gives null text and is skipped, but its path and key are still
			// deleted.
			ResourceStream text = read(path);
			ResourceStream key = ResourceStream.fromString(files[i].getName());
			NodeLoader loader = NodeLoader.obtain();
			try {
				if (text != null) {
					// A RuntimeException from one file is caught so the remaining files are still
					// loaded.
					loader.load(key, text, path);
				}
			} catch (RuntimeException e) {
			}
			loader.delete();
			key.delete();
			if (text != null) {
				text.delete();
			}
			path.delete();
		}
	}

	/** Returns the text of a file, or null when it cannot be read. */
	public ResourceStream read(ResourceStream file) {
		try {
			InputStream in = new FileInputStream(file.toString());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies 4096-byte chunks until read returns -1 at end of file.
			byte[] buffer = new byte[4096];
			try {
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The finally closes the stream even when a read throws; the IOException then
				// makes the method return null.
				in.close();
			}
			// Decoding happens only after all bytes are collected, so a multi-byte UTF-8 character
			// split across chunks stays whole.
			return ResourceStream.fromString(out.toString("UTF-8"));
		} catch (IOException e) {
			return null;
		}
	}

	public void write(ResourceStream dir, ResourceStream file, ResourceStream text) {
		// dir is created first; file is opened by its own full path and is not joined with dir.
		new File(dir.toString()).mkdirs();
		try {
			OutputStream out = new FileOutputStream(file.toString());
			out.write(text.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// Any IOException comes back unchecked, carrying only its text.
			throw new RuntimeException(e.toString());
		}
	}
}
