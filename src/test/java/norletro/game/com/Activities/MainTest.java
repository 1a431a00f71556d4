package norletro.game.com.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import norletro.game.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    static Main start() throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog)
                for (int i = 0; i < 500 && d.isShowing(); i++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
        return main;
    }

    @Test
    public void startShowsTitle() throws Exception {
        Main main = start();
        assertEquals("Jouer", ((Button) main.findViewById(R.id.titleButtonPlay)).getText().toString());
        assertEquals("Énigmes", ((TextView) main.findViewById(R.id.gameTitleText)).getText().toString());
    }
}
