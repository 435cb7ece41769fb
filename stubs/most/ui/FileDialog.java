package most.ui;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the host program that loads the plug-in: its file dialog, which shows the folder's
 * files with the extension and reads a file name on the user's input.
 */
public class FileDialog {

	private final String folder;

	private String extension = "", name;

	public FileDialog(BFrame frame, String folder) {
		this(frame, 0, folder);
	}

	/** Mode 0 opens, 1 saves; the stand-in asks the same in both. */
	public FileDialog(BFrame frame, int mode, String folder) {
		this.folder = folder;
	}

	public void setFilenameFilter(String extension) {
		this.extension = extension;
	}

	public void show() {
		String[] files = new File(folder).list((dir, file) -> file.endsWith("." + extension));
		System.out.println("Fájlok: " + (files == null ? "" : String.join(", ", files)));
		System.out.println("Fájlnév:");
		try {
			name = BFrame.input.readLine();
		} catch (IOException e) {
			name = null;
		}
	}

	/** The file named in the folder, or null when no name was given. */
	public File getFile() {
		return name == null || name.trim().isEmpty() ? null : new File(folder, name.trim());
	}
}
