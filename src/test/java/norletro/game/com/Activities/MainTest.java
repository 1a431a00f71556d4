/*
 * Robolectric checks of the title screen and the moves away from it: the labels and the changelog
 * on first launch, the help dialog, the back key stepping up through the screens and confirming
 * before quitting, options chosen in Preferences taking effect when Main comes back, and the ad
 * banner on the types list and riddle screens.
 */
package norletro.game.com.Activities;

import static norletro.game.com.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import norletro.game.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void startShowsTitleAndTheChangelogOnFirstLaunchOnly() throws Exception {
        Main main = start();
        assertEquals("Énigmes", ((TextView) main.findViewById(R.id.gameTitleText)).getText().toString());
        assertEquals("Jouer", ((Button) main.findViewById(R.id.titleButtonPlay)).getText().toString());
        assertEquals("Options", ((Button) main.findViewById(R.id.titleButtonOptions)).getText().toString());
        assertEquals("Aide", ((Button) main.findViewById(R.id.titleButtonHelp)).getText().toString());
        // The latest dialog on a first launch is the changelog.
        assertEquals("Nouveautés", title(dialog()));
        assertTrue(html(dialog()).contains("1.0.6"));
        // version 106 switches the sounds off when its changelog is first seen
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("prefSounds", true));

        // The second start in the same test sees the first launch already recorded, so its only
        // new dialog is the loading one and the changelog stays closed.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals("only the loading dialog", shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void helpAndChangelogOpenOnTap() throws Exception {
        Main main = start();
        click(main, R.id.titleButtonHelp);
        assertEquals("Énigmes", title(dialog()));
        assertTrue(html(dialog()).contains("Répondre aux énigmes"));
        // The changelog can be reopened from the title screen after its first display.
        click(main, R.id.changelogText);
        assertEquals("Nouveautés", title(dialog()));
    }

    @Test
    public void backGoesUpOneScreenAndAsksBeforeQuitting() throws Exception {
        Main main = start();
        // From the riddle screen each back goes up one level: riddles list, types list, then title
        // screen.
        openRiddle(main, 0, 1);
        back(main);
        assertNotNull(main.findViewById(R.id.riddlesList));
        back(main);
        assertNotNull(main.findViewById(R.id.riddleTypesList));
        back(main);
        assertNotNull(main.findViewById(R.id.titleButtonPlay));

        // On the title screen back asks first; the negative button leaves Main running and the
        // positive one finishes it.
        back(main);
        assertEquals("Voulez-vous vraiment quitter ?", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        back(main);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void optionsApplyWhenMainComesBack() throws Exception {
        Main main = start();
        Preferences preferences = openOptions(main);
        ((ListPreference) preferences.findPreference("prefTheme")).setValue("1");
        ((CheckBoxPreference) preferences.findPreference("prefSounds")).setChecked(true);
        ((CheckBoxPreference) preferences.findPreference("prefHints")).setChecked(true);
        ((CheckBoxPreference) preferences.findPreference("prefSolutions")).setChecked(true);
        // Closes Preferences and hands its result back to Main, the point at which the new options
        // are expected to apply.
        preferences.finish();
        returnFrom(main, preferences);

        TypedValue style = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.globalLayout, style, true);
        assertEquals(R.style.darkGlobalLayout, style.resourceId);
        openRiddle(main, 0, 0);
        // With sounds on, opening a riddle plays tone1.
        assertTrue(played(main, R.raw.tone1));
        // prepareRiddleWebView masks the theme colour to its low 24 bits and prints six hex
        // digits, so the dark theme's white gives color:#FFFFFF.
        assertTrue(shadowOf((WebView) main.findViewById(R.id.riddleText)).getLastLoadDataWithBaseURL().data.contains("color:#FFFFFF"));
        // Both buttons show on this unsolved riddle only because the options enable them.
        assertEquals(View.VISIBLE, main.findViewById(R.id.hintsButton).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.solutionsButton).getVisibility());
    }

    @Test
    public void adBannerStandsOnTheTypesListAndRiddleScreens() throws Exception {
        Main main = start();
        click(main, R.id.titleButtonPlay);
        assertTrue(((LinearLayout) main.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        clickItem(main, R.id.riddleTypesList, 0);
        clickItem(main, R.id.riddlesList, 0);
        LinearLayout banner = (LinearLayout) main.findViewById(R.id.adView);
        // Moving from the types list to a riddle must leave one banner, not add a second one.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
