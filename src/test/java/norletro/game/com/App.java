package norletro.game.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;

import norletro.game.com.Activities.Main;
import norletro.game.com.Activities.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a player would, through Main and Preferences. */
public final class App {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private App() {
    }

    /** Starts Main and waits until its riddles are loaded. */
    public static Main start() throws InterruptedException {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Returns Main even if the progress dialog is still up after about 10 s (1000 × 10 ms).
     */
    public static Main start(Intent intent) throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        // Covers every dialog shown so far, not just the current one; a closed dialog falls out of
        // the inner loop at once.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog)
                for (int i = 0; i < 1000 && dialog.isShowing(); i++) {
                    Thread.sleep(10);
                    // Loading finishes by posting to the paused main looper, so it has to be idled
                    // for the dialog to close.
                    shadowOf(Looper.getMainLooper()).idle();
                }
        return main;
    }

    /** Runs what the UI thread has to do, animations included. */
    public static void idle() {
        // Moves the paused looper's clock on by one second, so posts delayed up to 1 s run as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void click(Main main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** Taps the middle of a view with a finger: only a view laid out where it shows gets the tap. */
    public static void tap(Main main, int id) {
        View view = main.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Middle in window coordinates: a view at (100, 40), 200 × 60, is tapped at (200, 70).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share one down time.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down, so it reads as a tap and not a long press.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Whether a button shows its image at full size, inside the screen's width. */
    public static boolean whole(Main main, int id) {
        View view = main.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A button scaled to other than its background's intrinsic size, or running past the right
        // edge, counts as not whole.
        return view.getWidth() == view.getBackground().getIntrinsicWidth() && view.getHeight() == view.getBackground().getIntrinsicHeight()
                && at[0] >= 0 && at[0] + view.getWidth() <= main.getWindow().getDecorView().getWidth();
    }

    public static void back(Main main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    public static void clickItem(Main main, int listId, int position) {
        ((ListView) main.findViewById(listId)).performItemClick(null, position, position);
        idle();
    }

    /** From the title screen, opens the riddles list of a type. */
    public static void openType(Main main, int type) {
        click(main, R.id.titleButtonPlay);
        clickItem(main, R.id.riddleTypesList, type);
    }

    /** From the title screen, opens a riddle. */
    public static void openRiddle(Main main, int type, int position) {
        openType(main, type);
        clickItem(main, R.id.riddlesList, position);
    }

    /** Types an answer and taps "Valider". */
    public static void answer(Main main, String text) {
        ((EditText) main.findViewById(R.id.answer)).setText(text);
        click(main, R.id.validAnswer);
    }

    /** Solves the riddle shown with its right answer and taps OK on the congratulations. */
    public static void solve(Main main, String text) {
        answer(main, text);
        // Relies on the congratulations being the latest dialog shown.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    public static String title(AlertDialog dialog) {
        ShadowAlertDialog shadow = shadowOf(dialog);
        return shadow.getTitle().toString();
    }

    /** The HTML shown by a web view dialog. */
    public static String html(AlertDialog dialog) {
        // Reads only content loaded with loadDataWithBaseURL.
        return shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadDataWithBaseURL().data;
    }

    /** Taps "Options" and starts the options screen that Main asks for. */
    public static Preferences openOptions(Main main) {
        click(main, R.id.titleButtonOptions);
        // Peeks, so the request stays queued for returnFrom to take.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Preferences.class, intent).setup().get();
    }

    /** Hands the options screen's result back to Main, as Android does when it closes. */
    public static void returnFrom(Main main, Preferences preferences) {
        // Removes the request; call once per openOptions, in that order.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, shadowOf(preferences).getResultCode(), shadowOf(preferences).getResultIntent());
        idle();
    }

    /** Whether the app's sound pool played that sound within a second (sounds play on their own thread). */
    public static boolean played(Main main, int rawId) throws ReflectiveOperationException, InterruptedException {
        // Reaches the private fields soundManager and then soundPool by name; renaming either
        // breaks this.
        SoundPool pool = field(field(main, "soundManager"), "soundPool");
        // Polls every 10 ms for about one second.
        for (int i = 0; i < 100 && !shadowOf(pool).wasResourcePlayed(rawId); i++)
            Thread.sleep(10);
        return shadowOf(pool).wasResourcePlayed(rawId);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) throws ReflectiveOperationException {
        // Looks only at the object's own class, not its superclasses.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked; a wrong T fails where the caller assigns it.
        return (T) field.get(object);
    }
}
