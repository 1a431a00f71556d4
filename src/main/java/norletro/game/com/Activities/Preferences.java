package norletro.game.com.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import norletro.game.com.Libs.DBHelper;
import norletro.game.com.Libs.FileDialog;
import norletro.game.com.Managers.SystemManager;
import norletro.game.com.R;

/**
 * Preferences management
 */
public class Preferences extends PreferenceActivity {

	/** SystemManager instance */
	private SystemManager systemManager;

	/** import constant */
	private final int IMPORT = 0;

	/** export constant */
	private final int EXPORT = 1;

	/** Database file name */
	private final String DB_NAME = "enigmes.db";

	/** Action type (import/export) */
	private int mode = -1;

	/**
	 * Activity launch<br>
	 * Preferences generation
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// SystemManager instance
		systemManager = new SystemManager(this);

		// get preferences file
		addPreferencesFromResource(R.xml.preferences);

		// bind preferences actions
		setOnClickPrefs();
	}

	/**
	 * Bind preferences actions
	 */
	@SuppressWarnings("deprecation")
	private void setOnClickPrefs() {

		// import preference
		Preference importPref = findPreference("prefImport");

		importPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				// open FileDialog
				FileDialog fd = new FileDialog(preference.getContext());

				// wait for listener
				fd.setListener(new FileDialog.ActionListener() {
					// Both dialogs share this callback, so importExport uses the mode field to
					// tell an import result from an export result.
					public void userAction(int action, String value) {
						importExport(action, value);
					}
				});

				// set action type
				mode = IMPORT;

				// launch selection mode
				fd.selectFile();

				return true;
			}
		});

		// export preference
		Preference exportPref = findPreference("prefExport");

		exportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				// open FileDialog
				FileDialog fd = new FileDialog(preference.getContext());

				// wait for listener
				fd.setListener(new FileDialog.ActionListener() {
					public void userAction(int action, String value) {
						importExport(action, value);
					}
				});

				// set action type
				mode = EXPORT;

				// launch selection mode
				fd.selectDirectory();

				return true;
			}
		});

		// reset preference
		Preference resetPref = findPreference("prefReset");

		resetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				// open reset confirmation dialog
				resetDialog();

				return true;
			}
		});
	}

	/**
	 * Diverts to Import Export action
	 * 
	 * @param action Action launch_id
	 * @param value path selected
	 */
	private void importExport(int action, String value) {

		// Export process
		if ((action == FileDialog.ACTION_SELECTED_DIRECTORY) && (mode == EXPORT)) {
			// The export path is joined to the file name with no separator, so the chosen
			// directory path must end with a separator; "/sdcard/" gives "/sdcard/enigmes.db".
			exportDatabase(value);
		}

		// Import process
		if ((action == FileDialog.ACTION_SELECTED_FILE) && (mode == IMPORT)) {
			// Once the live database file is replaced, the activity is closed and the caller is
			// asked to restart.
			importDatabase(value);
		}
	}

	/**
	 * Import process
	 * 
	 * @param path Source file path
	 */
	private boolean importDatabase(String path) {

		// database path
		File dbPath = getDatabasePath(DB_NAME);

		// The source is copied into a file beside the database, which replaces the database only once
		// the whole copy is written: a source that cannot be opened or read leaves the database as it was.
		File copyPath = new File(dbPath.getPath() + ".import");

		// false once the copy fails
		boolean copied = true;

		// create source, then output; both streams are closed when the block ends, on an error too
		File inputFile = new File(path);
		try (InputStream input = new FileInputStream(inputFile); OutputStream output = new FileOutputStream(copyPath)) {

			// copy database
			copyStream(input, output);

		} catch (FileNotFoundException e) {

			// error
			e.printStackTrace();
			copied = false;

		} catch (IOException e) {

			// error
			e.printStackTrace();
			copied = false;
		}

		// a failed copy is dropped and told, and the game goes on with its database
		if (!copied || !copyPath.renameTo(dbPath)) {
			copyPath.delete();
			systemManager.showToastMessage(getResources().getString(R.string.prefMsgError));
			return false;
		}

		// game restart
		restartApp();

		return true;
	}

	/**
	 * Export process
	 * 
	 * @param path Destination directory path
	 */
	private boolean exportDatabase(String path) {

		// database path
		File dbPath = getDatabasePath(DB_NAME);

		// false once the copy fails
		boolean copied = true;

		// create source, then output; both streams are closed when the block ends, on an error too
		File outputFile = new File(path + DB_NAME);
		try (InputStream input = new FileInputStream(dbPath); OutputStream output = new FileOutputStream(outputFile)) {

			// copy database
			copyStream(input, output);

		} catch (FileNotFoundException e) {

			// error
			e.printStackTrace();
			copied = false;

		} catch (IOException e) {

			// error
			e.printStackTrace();
			copied = false;
		}

		// toast message: saved, or the error
		systemManager.showToastMessage(getResources().getString(copied ? R.string.prefMsgSave : R.string.prefMsgError));

		return copied;
	}

	/**
	 * Stream copy
	 * 
	 * @param input Source stream
	 * @param output Destination stream
	 */
	private void copyStream(InputStream input, OutputStream output) throws IOException {

		// buffer
		byte[] buffer = new byte[1024];

		// stream length
		int length;

		// Read and write errors are printed, then passed on, so callers tell a partial copy from a full one.
		try {

			// blocks copy
			while ((length = input.read(buffer)) > 0) {
				// Only the bytes filled by this read are written, so the last partial block adds
				// no trailing data.
				output.write(buffer, 0, length);
			}

			// flush stream
			output.flush();

		} catch (IOException e) {

			// error
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Game restart request, returned to the calling activity
	 */
	private void restartApp() {

		// result data
		Intent ret = new Intent();

		// set restart request
		ret.putExtra("restart", true);

		// app result
		setResult(RESULT_OK, ret);

		// close activity
		finish();
	}

	/**
	 * Reset confirmation dialog
	 */
	private void resetDialog() {

		// create dialog
		systemManager.showDialogMessage(getResources().getString(R.string.gameName),
				getResources().getString(R.string.prefMsgReset), getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					// Only the positive button triggers the reset; the negative button has no
					// listener and just dismisses the dialog.
					public void onClick(DialogInterface dialog, int id) {

						// data reset
						resetData();
					}
				}, getResources().getString(R.string.no), null);
	}

	/**
	 * Reset data
	 */
	private void resetData() {

		// database creation
		DBHelper dbHelper = new DBHelper(this);

		// database opening
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// progress & notes reset
		for (int i = 0; i < getResources().getInteger(R.integer.nbRiddlesType); i++) {
			// Tables are numbered from 0 to nbRiddlesType - 1, so this resource must match the
			// number of progress_ and notes_ tables that exist.
			db.execSQL("DELETE FROM progress_" + i + ";");
			db.execSQL("DELETE FROM notes_" + i + ";");
		}

		// state reset
		db.execSQL("DELETE FROM state;");
		// The state row 'changelog' is set back to 0 after the state table is emptied; other state
		// rows are not recreated.
		db.execSQL("INSERT INTO state (state_name, state_value) VALUES ('changelog', 0);");
		// The database is closed before restartApp finishes the activity.
		db.close();

		// game restart
		restartApp();
	}
}
