package norletro.game.com.Managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import norletro.game.com.Libs.DBHelper;
import norletro.game.com.R;

public class DBManager {


	/**
	 * Database object
	 */
	private SQLiteDatabase db;

	/**
	 * Database helper class
	 */
	private DBHelper dbHelper;

	/**
	 * Is database connected?
	 */
	private boolean connected = false;


	/**
	 * Constructor
	 *
	 * @param context The app's context
	 * @param systemManager The system manager to display Toast or AlertDialog
	 */
	public DBManager(Context context, SystemManager systemManager) {

		// Database
		this.dbHelper = new DBHelper(context);

		// Try to open database
		try {
			// If opening fails, db stays null and connected stays false, so getDb returns null and
			// callers must not query it.
			this.db = dbHelper.getWritableDatabase();
			this.connected = true;
		} catch(SQLiteException e) {
			systemManager.showToastMessage(context.getResources().getString(R.string.databaseError));
		}
	}


	/**
	 * Getter of database object
	 *
	 * @return The database object
	 */
	public SQLiteDatabase getDb() {
		return this.db;
	}

	/**
	 * Close the database
	 */
	public void close() {
		finalize();
	}


	/**
	 * Destructor. Close the database if it is connected
	 */
	@Override
	public void finalize() {
		// Guard keeps close and finalize from touching a db that never opened or is already
		// closed, so quit and onDestroy can both call close.
		if(this.connected) {
			this.db.close();
			this.dbHelper.close();
			this.connected = false;
		}
	}

}
