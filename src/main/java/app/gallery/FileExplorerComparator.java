/*
 * Orders File objects for a file listing. Null entries sort last, directories come before plain
 * files, and the directory returned by WorkspaceFiles.ignRandoDirectory, read once in the
 * constructor, comes before other directories. Each remaining group is ordered by case-sensitive
 * name comparison. Arguments are cast to File.
 */
package app.gallery;

import android.content.Context;
import android.util.Log;

import app.mapdb.WorkspaceFiles;

import java.io.File;
import java.util.Comparator;

public class FileExplorerComparator implements Comparator<Object> {
	
	public final File rootDirectory;
	
	public FileExplorerComparator(Context context) {
		Log.i(FileExplorerComparator.class.getName(), "FileSystemExplorerComparator");
		
		this.rootDirectory = WorkspaceFiles.ignRandoDirectory(context);
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		File f1 = (File) o1;
		File f2 = (File) o2;
		if (f2 == null && f1 == null) {
			return 0;
		} else if (f1 == null) {
			return 1;
		} else if (f2 == null) {
			return -1;
		} else {
			// Directories first, the root directory before any other
			if (f1.isDirectory()) {
				if (f2.isDirectory() && !f1.equals(rootDirectory)) {
					if (f2.equals(rootDirectory)) {
						return 1;
					}
					return f1.getName().compareTo(f2.getName());
				} else {
					return -1;
				}
			} else if (f2.isDirectory()) {
				return 1;
			} else {
				return f1.getName().compareTo(f2.getName());
			}
		}

	}

}
