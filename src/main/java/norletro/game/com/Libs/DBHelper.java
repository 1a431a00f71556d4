package norletro.game.com.Libs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import norletro.game.com.R;

/**
 * Database helper: creates enigmes.db, the player's progress and notes
 */
public class DBHelper extends SQLiteOpenHelper {

	/** Database file name, the one that Preferences exports and imports */
	private static final String DB_NAME = "enigmes.db";

	/** Database version */
	private static final int DB_VERSION = 1;

	/** Number of riddle types, one progress and one notes table each */
	private int nbRiddlesType;

	/**
	 * Constructor
	 *
	 * @param context The app's context
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// The resource count decides how many table pairs onCreate makes. onCreate runs only when
		// no database file exists, so raising nbRiddlesType leaves an existing database without
		// the new tables.
		this.nbRiddlesType = context.getResources().getInteger(R.integer.nbRiddlesType);
		// Every write goes straight into enigmes.db, the only file that export and import copy
		setWriteAheadLoggingEnabled(false);
	}

	/**
	 * Tables creation: state, then progress_N and notes_N for each riddle type
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE state (state_name TEXT PRIMARY KEY, state_value INTEGER);");
		// A fresh database starts with the changelog state at 0; after a reset the tests see the
		// changelog on the next start.
		db.execSQL("INSERT INTO state (state_name, state_value) VALUES (?, ?);", new Object[] {"changelog", 0});
		for (int i = 0; i < nbRiddlesType; i++) {
			// Tables are numbered 0 to nbRiddlesType - 1, the same numbers as the riddle types.
			db.execSQL("CREATE TABLE progress_" + i + " (enigme_id INTEGER PRIMARY KEY, enigme_state INTEGER);");
			db.execSQL("CREATE TABLE notes_" + i + " (enigme_id INTEGER PRIMARY KEY, note TEXT);");
		}
	}

	/**
	 * Only one version of the database exists so far
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
