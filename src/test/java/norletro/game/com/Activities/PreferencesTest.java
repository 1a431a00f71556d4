/*
 * Robolectric checks of the three data actions on the options screen: export copies the progress
 * database into a directory picked with FileDialog, import replaces it with a picked file and
 * restarts Main, and reset empties progress and notes after a confirmation. Failures are provoked
 * by deleting a directory or file after FileDialog has listed it, so the copy fails and a toast
 * reports it.
 */
package norletro.game.com.Activities;

import static norletro.game.com.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import norletro.game.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @SuppressWarnings("deprecation")
    private static void tap(Preferences preferences, String key) {
        // Runs the preference's click listener directly, then idles so that the dialog it opens is
        // shown before the caller reads it.
        Preference preference = preferences.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        idle();
    }

    /** Taps the entry of the file dialog that has that name. */
    private static void choose(String name) {
        // Looks the name up among the items of the latest dialog, written as FileDialog lists
        // them: directories end with the separator and .. goes up one level.
        int item = Arrays.asList(shadowOf(dialog()).getItems()).indexOf(name);
        assertTrue(name, item >= 0);
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    private static int count(SQLiteDatabase db, String table) {
        // The caller owns the database and closes it.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private static String typeProgress(Main main, int type) {
        openType(main, type);
        return ((TextView) main.findViewById(R.id.riddlesListProgressCount)).getText().toString();
    }

    @Test
    public void exportWritesTheProgressIntoTheChosenDirectory() throws Exception {
        Main main = start();
        openRiddle(main, 0, 0);
        solve(main, "3");
        back(main);
        back(main);
        back(main);
        // FileDialog starts at the external storage root, so backup/ and gone/ appear in its first
        // listing.
        File backup = new File(Environment.getExternalStorageDirectory(), "backup");
        assertTrue(backup.mkdirs());

        File gone = new File(Environment.getExternalStorageDirectory(), "gone");
        assertTrue(gone.mkdirs());

        Preferences preferences = openOptions(main);
        tap(preferences, "prefExport");
        choose("gone/");
        // Deleted after being entered but before OK, so OK reports a directory that no longer
        // exists and the export fails.
        assertTrue(gone.delete());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Échec : la progression n’a pas été copiée", ShadowToast.getTextOfLatestToast());

        tap(preferences, "prefExport");
        choose("backup/");
        // Going up with .. and back in exercises the parent entry before the real export.
        choose("..");
        choose("backup/");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Progression exportée", ShadowToast.getTextOfLatestToast());
        // The export keeps the database file name, enigmes.db, inside the chosen directory.
        SQLiteDatabase exported = SQLiteDatabase.openDatabase(new File(backup, "enigmes.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, count(exported, "progress_0"));
        exported.close();
    }

    @Test
    public void importCopiesTheChosenDatabaseAndRestarts() throws Exception {
        Main main = start();
        File saved = new File(Environment.getExternalStorageDirectory(), "saved.db");
        Files.copy(main.getDatabasePath("enigmes.db").toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(saved.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Marks riddle 1 of type 2 solved in the copy only, so a later 1/4 on type 2 can come only
        // from the import.
        db.execSQL("INSERT INTO progress_2 (enigme_id, enigme_state) VALUES (?, ?)", new Object[] {1, 1});
        db.close();

        File live = main.getDatabasePath("enigmes.db");
        // The live file's size is kept to prove that a failed import leaves it untouched.
        long size = live.length();
        File gone = new File(Environment.getExternalStorageDirectory(), "gone.db");
        Files.copy(saved.toPath(), gone.toPath());

        Preferences preferences = openOptions(main);
        tap(preferences, "prefImport");
        // The dialog already lists gone.db; deleting it now makes the pick fail, with a toast and
        // Preferences still open.
        assertTrue(gone.delete());
        choose("gone.db");
        assertEquals("Échec : la progression n’a pas été copiée", ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.isFinishing());
        assertEquals(size, live.length());

        tap(preferences, "prefImport");
        choose("saved.db");
        // A good import finishes Preferences; once its result reaches Main, Main finishes too and
        // the test starts the activity it launched to read the imported progress.
        assertTrue(preferences.isFinishing());
        returnFrom(main, preferences);
        assertTrue(main.isFinishing());
        Main restarted = start(shadowOf(main).getNextStartedActivity());
        assertEquals("1/4", typeProgress(restarted, 2));
    }

    @Test
    public void resetEmptiesProgressAndNotesOnlyOnceConfirmed() throws Exception {
        Main main = start();
        openRiddle(main, 0, 0);
        ((EditText) main.findViewById(R.id.noteEdit)).setText("chat");
        back(main);
        clickItem(main, R.id.riddlesList, 0);
        solve(main, "3");
        back(main);
        back(main);
        back(main);

        Preferences preferences = openOptions(main);
        tap(preferences, "prefReset");
        assertEquals("Effacer toute la progression et les notes ?", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(preferences.isFinishing());
        // Kept open through the reset so the same handle sees the tables emptied.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("enigmes.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, count(db, "progress_0"));
        assertEquals(1, count(db, "notes_0"));

        tap(preferences, "prefReset");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After confirmation both tables are empty and Preferences returns RESULT_OK, after which
        // the restarted Main shows the changelog again as on a first launch.
        assertEquals(0, count(db, "progress_0"));
        assertEquals(0, count(db, "notes_0"));
        db.close();
        assertEquals(Activity.RESULT_OK, shadowOf(preferences).getResultCode());
        returnFrom(main, preferences);
        Main restarted = start(shadowOf(main).getNextStartedActivity());
        assertEquals("changelog again", "Nouveautés", title(dialog()));
        assertEquals("0/4", typeProgress(restarted, 0));
    }
}
