/*
 * Singleton that maps the app's external storage layout and does file work on it. The public
 * directory getters build paths under Android/data/<package>/<short name>/files, create any
 * missing directory on each call, and split some folders by the default locale's language.
 * getState must run before the readable and writeable flags mean anything, because both start
 * false; unzipResource refreshes them itself and extracts only when both are set. Every copy,
 * backup and unzip path writes its files through writeFile or the same read/write loop.
 * Synchronized methods lock the single enum instance, so they run one at a time.
 */
package de.teldatix.android.eyeguidecf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import de.teldatix.android.eyeguidecf.util.CommonTools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public enum SDCard {

	INSTANCE;

	/**
	 * Set only by getState and read by the accessors below.
	 */
	private boolean writeable = false;

	private boolean readable = false;

	public boolean isWriteable() {
		return this.writeable;
	}

	public boolean isReadable() {
		return this.readable;
	}

	public boolean isFullyAccessible() {
		return this.writeable && this.readable;
	}

	/**
	 * Despite the name, this returns nothing: it refreshes both flags from the current storage
	 * state. A mounted medium sets both flags, a read-only mount sets only readable, and any other
	 * state clears both.
	 */
	public void getState() {
		String state = Environment.getExternalStorageState();

		// We can read and write the media
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			this.writeable = true;
			this.readable = true;
		}
		// We can only read the media
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			this.readable = true;
			this.writeable = false;
		} else {
			this.writeable = false;
			this.readable = false;
		}
	}

	private File getRootDir() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Root of every app folder, for example <storage>/Android/data/<package>/<short name>/files.
	 * mkdirs also creates the missing parents on first use.
	 */
	public File getLocaleIndependentDataDir() {
		File r = new File(this.getRootDir().toString() + File.separator
				+ "Android" + File.separator + "data" + File.separator
				+ EyeGuideCFApp.i().APP_PACKAGE_NAME + File.separator
				+ EyeGuideCFApp.i().APP_SHORT_NAME + File.separator + "files");
		if (!r.exists()) {
			r.mkdirs();
		}
		return r;
	}

	/**
	 * Per-language subfolder of the data root, named by the language code of the default locale
	 * (for example "de"). Files stored here therefore depend on the device language at the time of
	 * the call.
	 */
	public File getDataDir() {
		File r = new File(this.getLocaleIndependentDataDir(), Locale
				.getDefault().getLanguage());
		if (!r.exists()) {
			r.mkdirs();
		}
		return r;
	}

	public File getLocaleIndependentUpdateDir() {
		File r = new File(this.getLocaleIndependentDataDir(), ".update");
		if (!r.exists()) {
			r.mkdirs();
		}
		return r;
	}

	/**
	 * Locale-specific update folder, <root>/.update/<language>. Building it through
	 * getLocaleIndependentUpdateDir creates the parent first.
	 */
	public File getUpdateDir() {
		File r = new File(this.getLocaleIndependentUpdateDir(), Locale
				.getDefault().getLanguage());
		if (!r.exists()) {
			r.mkdirs();
		}
		return r;
	}

	public File getBackupDir() {
		File r = new File(this.getLocaleIndependentDataDir(), ".backup");
		if (!r.exists()) {
			r.mkdirs();
		}
		return r;
	}

	/**
	 * createNewFile leaves an existing file untouched, so the same File is returned whether the
	 * file was just created or already present.
	 */
	public File getDataFile(String fileName) throws IOException {
		File r = new File(getDataDir(), fileName);
		r.createNewFile();
		return r;
	}

	/**
	 * Uses mkdir, which needs the parent to exist; calling getDataDir first creates that parent.
	 */
	public File getWebDir() {
		File r = new File(getDataDir(), ".web");
		if (!r.exists())
			r.mkdir();

		return r;
	}

	public File getWebFile(String name) {
		return new File(getWebDir(), name);
	}

	public File getMediaDir() {
		File r = new File(getLocaleIndependentDataDir(), ".media");
		if (!r.exists())
			r.mkdir();

		return r;
	}

	/**
	 * With create false, this only builds the path, and the file may not exist.
	 */
	public File getMediaFile(String name, boolean create) throws IOException {
		File r = new File(getMediaDir(), name);

		if (create)
			r.createNewFile();

		return r;
	}

	public File getMapsDir() {
		// getPicsDir runs first and creates the pics folder, so mkdir of the child can succeed.
		// The same holds for the bg, logos and ads folders below.
		File r = new File(getPicsDir(), "maps");
		if (!r.exists()) {
			r.mkdir();
		}

		return r;
	}
	
	public File getBackgroundsDir() {
		File r = new File(getPicsDir(), "bg");
		if (!r.exists()) {
			r.mkdir();
		}

		return r;
	}

	public File getMapFile(String fileName) {
		return new File(getMapsDir(), fileName);
	}

	public File getPicsDir() {
		File r = new File(getLocaleIndependentDataDir(), "pics");
		if (!r.exists()) {
			r.mkdir();
		}

		return r;
	}

	public File getLogosDir() {
		File r = new File(getPicsDir(), "logos");
		if (!r.exists()) {
			r.mkdir();
		}

		return r;
	}

	public File getBannersDir() {
		File r = new File(getPicsDir(), "ads");
		if (!r.exists()) {
			r.mkdir();
		}
		return r;
	}

	/**
	 * Copies until read returns -1, then closes the output stream and source. With append false,
	 * an existing target is truncated.
	 */
	public synchronized void writeFile(File to, InputStream source,
			boolean append) throws IOException {
		
		FileOutputStream outStream = new FileOutputStream(to, append);

		// Data moves in 256-byte chunks; only the r bytes actually read are written, so a short
		// last read adds no stale bytes.
		byte[] buf = new byte[256];
		int r = 0;

		while (-1 != (r = source.read(buf))) {
			outStream.write(buf, 0, r);
		}

		outStream.flush();
		outStream.close();
		// The source is read to its end, so it is closed here for every caller.
		source.close();

	}

	/**
	 * Wraps the array in a stream so the stream overload does the copy and closes both streams.
	 */
	public synchronized void writeFile(File to, byte[] content, boolean append)
			throws IOException {

		ByteArrayInputStream bis = new ByteArrayInputStream(content);

		this.writeFile(to, bis, append);

	}

	/**
	 * Defaults to append false, so an existing target is overwritten.
	 */
	public synchronized void writeFile(File to, InputStream source)
			throws IOException {
		this.writeFile(to, source, false);
	}

	public synchronized void writeFile(File to, byte[] content)
			throws IOException {

		ByteArrayInputStream bis = new ByteArrayInputStream(content);

		this.writeFile(to, bis, false);

	}

	public boolean fileExists(String fileName) {
		return new File(getDataDir(), fileName).exists();
	}

	/**
	 * An existing database file is opened read-write. Otherwise an empty file is created in the
	 * language data folder and opened with CREATE_IF_NECESSARY. The caller owns the returned
	 * database.
	 */
	public synchronized SQLiteDatabase getPublicDB() throws IOException {

		File public_db = new File(INSTANCE.getDataDir(), "eyec_db.db");

		SQLiteDatabase r;

		if (public_db.exists()) {
			r = SQLiteDatabase.openDatabase(public_db.getPath(), null,
					SQLiteDatabase.OPEN_READWRITE);
		} else {
			if (!this.getDataDir().exists()) {
				this.getDataDir().mkdirs();
			}
			public_db.createNewFile();

			r = SQLiteDatabase.openDatabase(public_db.getPath(), null,
					SQLiteDatabase.CREATE_IF_NECESSARY);
		}

		return r;
	}

	public boolean unzipResource(byte[] data, File directory)
			throws IOException {
		return this.unzipResource(new ByteArrayInputStream(data), directory);
	}

	public boolean unzipResource(File zip, File directory) throws IOException {
		return this.unzipResource(new FileInputStream(zip), directory);
	}

	/**
	 * Extracts every entry below directory. Entry names are lower-cased, and parent folders are
	 * created as needed. Returns true only when storage is readable and writeable and all entries
	 * were written. Returns false without extracting when storage is not fully accessible. The
	 * input stream is closed in both cases.
	 */
	public boolean unzipResource(InputStream data, File directory)
			throws IOException {

		boolean success = false;
		System.err.println("de.teldatix. unzipResource");
		if (directory.isFile()) {
			throw new IOException("Can't unzip to a file");
		}

		BufferedOutputStream dest = null;
		ZipInputStream in = new ZipInputStream(data);

		// Refreshes the flags here so the check below reflects the current mount state, not an
		// older getState call.
		INSTANCE.getState();

		if (INSTANCE.isFullyAccessible()) {
			try {

				ZipEntry entry;

				while ((entry = in.getNextEntry()) != null) {

					if (!entry.isDirectory()) {
						int count;
						byte buffer[] = new byte[2048];

						// Lower-casing means entries that differ only in case map to the same
						// file, and the later entry overwrites the earlier one.
						File entry_file = resolveEntryFile(directory, entry
								.getName().toLowerCase());
						File p = entry_file.getParentFile();

						if (p != null && !p.exists()) {
							p.mkdirs();
						}

						// write the files
						dest = new BufferedOutputStream(new FileOutputStream(
								entry_file, false), buffer.length);
						// ZipInputStream.read returns -1 at the end of the current entry, not of
						// the whole archive, so each entry gets its own output file.
						while ((count = in
								.read(buffer, 0, buffer.length)) != -1) {
							dest.write(buffer, 0, count);
						}
						dest.flush();
						dest.close();
						dest = null;
					}
					// Otherwise: The entry is an directory, we only create the
					// directory
					else {
						File entry_file = resolveEntryFile(directory, entry
								.getName().toLowerCase());
						entry_file.mkdirs();
					}

					// Moves the stream to the end of this entry before getNextEntry reads the next
					// header.
					in.closeEntry();
				}

				success = true;

			} finally {
				// Runs on error too. It closes the source and any output stream left open by an
				// exception during a write.
				if (data != null) {
					data.close();
				}

				if (dest != null) {
					dest.flush();
					dest.close();
					dest = null;
				}
			}

			System.err.println("de.teldatix. unzipResource finished");
		} else {
			data.close();
			System.err.println("de.teldatix. unzipResource finished");
		}
		return success;
	}

	/**
	 * Resolves an entry name against the target and rejects names whose canonical path leaves it.
	 * Example: target /a/b with name "../x" resolves to /a/x, which does not start with "/a/b/",
	 * so an IOException ends the extraction. Only exact equality with the base or the base plus a
	 * separator passes, so /a/bc is also rejected.
	 */
	private File resolveEntryFile(File directory, String name)
			throws IOException {
		File entryFile = new File(directory, name);
		String base = directory.getCanonicalPath();
		String path = entryFile.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Zip entry outside of target directory: "
					+ name);
		}
		return entryFile;
	}

	public boolean deleteFile(File file) {
		return file.delete();
	}

	/**
	 * Deletes files throughout the tree but leaves every directory in place. Subdirectories whose
	 * name contains "logos" are skipped entirely, along with their contents.
	 */
	public void clean(File directory) {
		if (directory.isDirectory()) {
			File[] files = directory.listFiles();

			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				} else if (!file.getName().contains("logos")) {
					this.clean(file);
				}
			}
		}
	}

	/**
	 * Depth-first: children are emptied before their own delete call, because File.delete only
	 * removes empty directories. Finally the directory itself is deleted.
	 */
	public void cleanRecursive(File directory) {
		if (directory.isDirectory()) {
			File[] files = directory.listFiles();

			for (File file : files) {
				if (file.isDirectory()) {
					this.cleanRecursive(file);
				}
				file.delete();
			}
			
			directory.delete();
		}
	}

	/**
	 * For a directory source, only its top-level files are copied, and only into an existing
	 * directory. The check happens per file, so a source with no files returns true even when to
	 * is not a directory. Any IOException is logged and gives false.
	 */
	public boolean copy(File from, File to) {
		boolean copied = false;

		try {
			if (from.isDirectory()) {
				boolean isToDirectory = to.isDirectory();

				File[] files = from.listFiles();

				for (File file : files) {
					if (file.isFile()) {
						if (isToDirectory) {
							File tempFile = new File(to, file.getName());
							tempFile.createNewFile();
							this.writeFile(tempFile, file.toURI().toURL()
									.openStream());
						} else {
							Logger.log(SDCard.class.getName()
									+ "  to is not a directory");
							return copied;
						}

					}
				}
			} else {
				// A file source is written straight to the path to, which must therefore be a file
				// path, not a folder.
				this.writeFile(to, from.toURI().toURL().openStream());
			}

			copied = true;

		} catch (IOException ex) {
			Logger.log(SDCard.class.getName(), ex);
		}

		return copied;
	}

	/**
	 * This method copies one file to another file
	 * 
	 * @param source
	 *            source file
	 * @param target
	 *            target file
	 * @throws java.lang.Exception
	 *             actually it thrown Exception or all types
	 */
	public void copyFile(File source, File target) throws Exception {
		if (!source.isFile())
			throw new Exception("source is not an file");

		if (target.exists() && !target.isFile())
			throw new Exception("target exists but is not an file");

		FileInputStream fis = new FileInputStream(source);
		this.writeFile(target, fis);

	}

	/**
	 * This method copies all files in a directory to another one, no sub
	 * dir-handling
	 * 
	 * @param source
	 *            Source Directory
	 * @param target
	 *            Target Directory
	 * @throws java.lang.Exception
	 *             actually it thrown Exception or all types
	 */
	private void copyDirNonRecursive(File source, File target)
			throws Exception {
		// The filter set to false passes only plain files, so subfolders are left to
		// copyDirectory.
		File[] files = source.listFiles(new FileDirFilter(false));
		File file;

		for (int i = 0; i < files.length; i++) {
			file = files[i];
			if (file.isFile()) {
				this.writeFile(new File(target, file.getName()),
						new FileInputStream(file));
			}
		}
	}

	/**
	 * This method copies a complete directory, including its
	 * sub-directories, into the target directory
	 * 
	 * @param source
	 *            is the directory which should be copied, have to be a
	 *            directory
	 * @param target
	 *            is the target of the copied data
	 * @throws Exception
	 *             actually it thrown Exception or all types
	 */
	public synchronized void copyDirectory(File source, File target)
			throws Exception {
		// Copies the tree breadth-first without recursion, using files as a growing work list.
		if (!source.exists() || !source.isDirectory())
			throw new Exception(
					"Source must be an valid existing directory");

		if (target.exists() && !target.isDirectory())
			throw new Exception("Target exists but its not an directory");

		if (!target.exists() && !target.mkdirs())
			throw new Exception("Couldn't create target directory");

		List<File> files = new ArrayList<File>();
		files.addAll(Arrays.asList(source.listFiles()));

		// copy all files in the source dir
		this.copyDirNonRecursive(source, target);

		// copy all files in sub-directories; found sub-directories are
		// appended to the list while walking it
		for (int i = 0; i < files.size(); i++) {
			File cur = files.get(i);
			if (cur.isDirectory()) {
				// Relative part of the path, for example source /s and cur /s/a/b give "/a/b". new
				// File(target, "/a/b") then yields target/a/b.
				String name = cur.getAbsolutePath().substring(
						source.getAbsolutePath().length());
				File newTarget = new File(target, name);

				if (newTarget.exists() && !newTarget.isDirectory())
					throw new Exception(
							"Target exists but its not an directory");

				if (!newTarget.exists() && !newTarget.mkdirs())
					throw new Exception(
							"Couldn't create target directory");

				this.copyDirNonRecursive(cur, newTarget);

				// Only subdirectories are appended, because this folder's files were just copied.
				// The loop bound reads files.size() each time, so appended folders are visited
				// later.
				files.addAll(Arrays.asList(cur
						.listFiles(new FileDirFilter(true))));
			}
		}
	}

	/**
	 * This method creates an backup with the current timestamp in the backup
	 * directory / distinct the handling of files and directories
	 * 
	 * @param source
	 *            is the source for the backup
	 * @return the file object in which the backup is stored
	 * @throws Exception
	 *             actually it thrown Exception or all types
	 */
	public synchronized File createBackup(File source) throws Exception {
		// Each backup gets its own folder named by a timestamp. mkdir fails if that folder already
		// exists, for example on a second backup with the same timestamp, and the method then
		// throws.
		File bkDir = new File(this.getBackupDir(), CommonTools
				.getTimeStamp());

		if (!bkDir.mkdir())
			throw new Exception("Couldn't create target directory");

		File r = new File(bkDir, source.getName());

		// A source that is neither a file nor a directory copies nothing, but the would-be path is
		// still returned.
		if (source.isFile()) {
			this.copyFile(source, r);
		} else if (source.isDirectory()) {
			this.copyDirectory(source, r);
		}

		return r;
	}

	/**
	 * With true the filter accepts only directories; with false it accepts only plain files.
	 */
	private final class FileDirFilter implements FileFilter {

		private final boolean dir;

		public FileDirFilter(boolean acceptOnlyDir) {
			this.dir = acceptOnlyDir;
		}

		@Override
		public boolean accept(File file) {
			if (this.dir && file.isDirectory()) {
				return true;
			} else if (!this.dir && file.isFile()) {
				return true;
			}
			return false;
		}
	}
}
