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
		Preference importPref = (Preference) findPreference("prefImport");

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
		Preference exportPref = (Preference) findPreference("prefExport");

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
		Preference resetPref = (Preference) findPreference("prefReset");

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
			// The live database file is overwritten in place, so the activity is closed afterwards
			// and the caller is asked to restart.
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

		// Output is opened before input, so an unreadable source path still truncates the current
		// database to zero bytes before the exception is caught.
		try {

			// create output
			OutputStream output = new FileOutputStream(dbPath);

			// create source
			File inputFile = new File(path);
			// A FileNotFoundException here leaves the output stream open, because the close calls
			// below are skipped.
			InputStream input = new FileInputStream(inputFile);

			// copy database
			copyStream(input, output);

			// close streams
			input.close();
			// Streams are closed only on the success path; any exception thrown before this point
			// leaves them open.
			output.close();

		} catch (FileNotFoundException e) {

			// error
			e.printStackTrace();

		} catch (IOException e) {

			// error
			e.printStackTrace();
		}

		// game restart
		restartApp();

		// The return value is always false, whether or not the copy succeeded, and no caller reads
		// it.
		return false;
	}

	/**
	 * Export process
	 * 
	 * @param path Destination directory path
	 */
	private boolean exportDatabase(String path) {

		// database path
		File dbPath = getDatabasePath(DB_NAME);

		// If the database file does not exist yet, the FileNotFoundException is caught and the
		// success toast is still shown.
		try {

			// create source
			InputStream input = new FileInputStream(dbPath);

			// create output
			File outputFile = new File(path + DB_NAME);
			OutputStream output = new FileOutputStream(outputFile);

			// copy database
			copyStream(input, output);

			// close streams
			input.close();
			output.close();

		} catch (FileNotFoundException e) {

			// error
			e.printStackTrace();

		} catch (IOException e) {

			// error
			e.printStackTrace();
		}

		// toast message
		systemManager.showToastMessage(getResources().getString(R.string.prefMsgSave));

		// The return value is always false, and no caller reads it.
		return false;
	}

	/**
	 * Stream copy
	 * 
	 * @param input Source stream
	 * @param output Destination stream
	 */
	private void copyStream(InputStream input, OutputStream output) {

		// buffer
		byte[] buffer = new byte[1024];

		// stream length
		int length;

		// Read and write errors are caught here and only printed, so callers cannot tell a partial
		// copy from a full one.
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
