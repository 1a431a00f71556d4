package norletro.game.com.Libs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import norletro.game.com.R;

/**
 * Dialog that browses the directories, from the external storage, to choose a file or a directory
 */
public class FileDialog {

	/** A file was chosen: the value is its path */
	public static final int ACTION_SELECTED_FILE = 0;

	/** A directory was chosen: the value is its path, ending with the separator */
	public static final int ACTION_SELECTED_DIRECTORY = 1;

	/** Entry that goes up one directory */
	private static final String PARENT = "..";

	/**
	 * Listener of the user's choice
	 */
	public interface ActionListener {
		/**
		 * action is ACTION_SELECTED_FILE or ACTION_SELECTED_DIRECTORY.
		 */
		void userAction(int action, String value);
	}

	/** Context */
	private Context context;

	/** Listener */
	private ActionListener listener;

	/** Directory selection mode (file selection otherwise) */
	private boolean directoryMode;

	/**
	 * Constructor
	 *
	 * @param context Context
	 */
	public FileDialog(Context context) {
		this.context = context;
	}

	/**
	 * Set the listener of the user's choice
	 */
	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Choose a file
	 */
	public void selectFile() {
		directoryMode = false;
		show(Environment.getExternalStorageDirectory());
	}

	/**
	 * Choose a directory
	 */
	public void selectDirectory() {
		directoryMode = true;
		show(Environment.getExternalStorageDirectory());
	}

	/**
	 * Show the content of a directory: its parent, its directories, then its files when a file is chosen
	 */
	private void show(final File directory) {
		final ArrayList<String> names = new ArrayList<String>();
		// A root has no parent, so it gets no ".." entry.
		if (directory.getParentFile() != null)
			names.add(PARENT);
		File[] files = directory.listFiles();
		// listFiles returns null for an unreadable directory or an I/O error, which then shows as
		// empty.
		if (files == null)
			files = new File[0];
		// Sorted by path, directories are listed first and files after them.
		Arrays.sort(files);
		for (File file : files)
			if (file.isDirectory())
				names.add(file.getName() + File.separator);
		if (!directoryMode)
			for (File file : files)
				if (!file.isDirectory())
					names.add(file.getName());

		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(directory.getPath())
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = names.get(which);
						// The entry is checked again when tapped, so one deleted since the listing
						// is no longer taken for a directory.
						File chosen = name.equals(PARENT) ? directory.getParentFile() : new File(directory, name);
						if (chosen.isDirectory())
							show(chosen);
						else
							listener.userAction(ACTION_SELECTED_FILE, chosen.getPath());
					}
				});
		// In directory mode, tapping a subdirectory opens it, and OK picks the directory shown.
		if (directoryMode)
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The trailing separator lets the caller append a file name, e.g.
					// "/sdcard/backup" gives "/sdcard/backup/".
					listener.userAction(ACTION_SELECTED_DIRECTORY, directory.getPath() + File.separator);
				}
			});
		builder.show();
	}
}
