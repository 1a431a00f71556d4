/*
 * Robolectric checks of the riddle screen: what it shows, how previous and next wrap, how answers
 * are judged and stored, what follows a right answer, when the hint and solution buttons appear,
 * notes, sharing by mail, SMS and clipboard, text-to-speech, the calculator and the error report
 * to the author. Expected texts are the French strings and riddle contents of the app's resources.
 */
package norletro.game.com.Activities;

import static norletro.game.com.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import norletro.game.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RiddleTest {

    private static String riddleTitle(Main main) {
        return ((TextView) main.findViewById(R.id.riddleTitle)).getText().toString();
    }

    private static int visibility(Main main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void riddleScreenShowsTitleTextImageAndWrapsAround() throws Exception {
        Main main = start();
        openRiddle(main, 0, 1);
        assertEquals("Le cinquième fils", riddleTitle(main));
        // The light theme is the default, so the page colour is black printed as color:#000000,
        // and the riddle's HTML reaches the page unchanged, line breaks included.
        String page = shadowOf((WebView) main.findViewById(R.id.riddleText)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("color:#000000"));
        assertTrue(page.contains("Lala, Lélé, Lili et Lolo.<br/>"));
        // Riddle 1 has an image, so its image block shows; riddle 0 below has none and hides it.
        assertEquals(View.VISIBLE, visibility(main, R.id.riddleImageLayout));

        click(main, R.id.prevRiddle);
        assertEquals("Les chats", riddleTitle(main));
        assertEquals("no image", View.GONE, visibility(main, R.id.riddleImageLayout));
        // Previous from the first riddle wraps to the last one of the type, and next from the last
        // wraps back to the first.
        click(main, R.id.prevRiddle);
        assertEquals("Les chaussettes", riddleTitle(main));
        click(main, R.id.nextRiddle);
        assertEquals("Les chats", riddleTitle(main));
    }

    @Test
    public void rightAnswerIsStoredThenOpensTheNextUnsolvedRiddle() throws Exception {
        Main main = start();
        openRiddle(main, 0, 0);
        // An empty answer and a wrong one are told apart by their toasts.
        answer(main, "");
        assertEquals("Entrez une réponse", ShadowToast.getTextOfLatestToast());
        answer(main, "4");
        assertEquals("Mauvaise réponse, essayez encore", ShadowToast.getTextOfLatestToast());
        // Sounds are switched on and readPreferences reloads them, so the right answer below plays
        // tone3.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("prefSounds", true).commit();
        main.readPreferences();
        answer(main, "3");
        assertTrue(played(main, R.raw.tone3));
        assertEquals("Bravo !", title(dialog()));
        assertTrue(html(dialog()).startsWith("Trois chats"));
        // With the next-riddle option at its default, confirming the Bravo dialog opens the next
        // unsolved riddle, here position 1.
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Le cinquième fils", riddleTitle(main));

        // riddle 2 solved too: the next unsolved one after it is riddle 3
        click(main, R.id.nextRiddle);
        // Order after each right answer: from position 2 to 3, then wrapping past the solved 0 to
        // 1, then, with all four solved, simply to the following position 2.
        solve(main, "il est trop petit");
        assertEquals("Les chaussettes", riddleTitle(main));
        solve(main, "3");
        assertEquals("wraps to the unsolved one", "Le cinquième fils", riddleTitle(main));
        solve(main, "paul");
        assertEquals("all solved: the next one", "L’ascenseur", riddleTitle(main));

        // A new Main reads 4/4 for type 0, so every right answer was stored.
        Main again = start();
        openType(again, 0);
        assertEquals("4/4", ((TextView) again.findViewById(R.id.riddlesListProgressCount)).getText().toString());
    }

    @Test
    public void withoutNextRiddleARightAnswerGoesBackToTheList() throws Exception {
        Main main = start();
        // With prefNextRiddle off, a right answer returns to the riddles list, whose header then
        // counts the solved riddle.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("prefNextRiddle", false).commit();
        openRiddle(main, 2, 0);
        solve(main, "un trou");
        assertEquals("1/4", ((TextView) main.findViewById(R.id.riddlesListProgressCount)).getText().toString());
    }

    /** Each answer type: accepted and refused forms. */
    @Test
    public void answerTypesCompareAsTheirRulesSay() throws Exception {
        // Each row is the type, the position in that type, the typed answer and whether it must be
        // accepted; each accepted form has a refused partner. SystemManager.removeSpecialsChars,
        // meant for typed answers, turns "C'est un Octogône !" into "Cest un Octogone ": NFD
        // splits ô into o plus a combining mark, \p{M} drops the mark, then the apostrophe and !
        // go.
        Object[][] cases = {
            // type, position, answer, accepted
            {0, 3, "03", true}, {0, 3, "2", false},
            {1, 3, "C'est un Octogône !", true}, {1, 3, "hexagone", false},
            {0, 1, "Pa ul", true}, {0, 1, "Paul est là", false},
            {2, 1, "Une HORLOGE", true}, {2, 1, "un réveil", false},
            {1, 1, "029", true}, {1, 1, "27", false},
        };
        Main main = start();
        for (Object[] c : cases) {
            openRiddle(main, (Integer) c[0], (Integer) c[1]);
            // Clearing the toasts makes a null latest toast mean no toast this round, and the
            // result is then read from the dialog's title.
            ShadowToast.reset();
            answer(main, (String) c[2]);
            String result = ShadowToast.getTextOfLatestToast() == null ? title(dialog()) : ShadowToast.getTextOfLatestToast();
            assertEquals(c[2].toString(), (Boolean) c[3] ? "Bravo !" : "Mauvaise réponse, essayez encore", result);
            // Three backs climb from the riddle to the title screen before the next case opens its
            // riddle.
            back(main);
            back(main);
            back(main);
        }
    }

    @Test
    public void hintAndSolutionButtonsFollowTheOptionsOrTheSolvedState() throws Exception {
        Main main = start();
        openRiddle(main, 0, 0);
        // Without the options, an unsolved riddle hides both buttons.
        assertEquals(View.GONE, visibility(main, R.id.hintsButton));
        assertEquals(View.GONE, visibility(main, R.id.solutionsButton));
        solve(main, "3");
        // The right answer moved on to position 1, so previous returns to the solved riddle, where
        // the hint button shows without any option.
        click(main, R.id.prevRiddle);
        assertEquals("solved", View.VISIBLE, visibility(main, R.id.hintsButton));
        click(main, R.id.hintsButton);
        assertEquals("Astuce", title(dialog()));
        assertEquals("Combien de temps faut-il à un chat pour une souris ?", html(dialog()));
        click(main, R.id.solutionsButton);
        assertEquals("Solution", title(dialog()));

        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("prefHints", true).commit();
        main.readPreferences();
        // Position 1 is unsolved: prefHints alone shows the hint button, the solution button stays
        // hidden, and this riddle has no hint, so a toast says so.
        click(main, R.id.nextRiddle);
        assertEquals(View.VISIBLE, visibility(main, R.id.hintsButton));
        assertEquals(View.GONE, visibility(main, R.id.solutionsButton));
        click(main, R.id.hintsButton);
        assertEquals("Pas d’astuce pour cette énigme", ShadowToast.getTextOfLatestToast());
    }

    /** On a 320 dp wide screen every button shows whole, and a finger opens the notes and the tools. */
    @Test
    @Config(qualifiers = "w320dp")
    public void riddleScreenButtonsShowWholeAndTakeATap() throws Exception {
        // Written on the application before start, so Main has both options from the outset and
        // the hint and solution buttons are visible when their width is checked.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefHints", true).putBoolean("prefSolutions", true).commit();
        Main main = start();
        openRiddle(main, 0, 1);
        // Tapping the note and tools buttons opens the note layout and the second toolbar, whose
        // buttons are then checked too.
        tap(main, R.id.noteButton);
        assertEquals(View.VISIBLE, visibility(main, R.id.noteLayout));
        tap(main, R.id.systemButton);
        assertEquals(View.VISIBLE, visibility(main, R.id.secondToolbar));
        int[] buttons = {R.id.prevRiddle, R.id.nextRiddle, R.id.ttsButton, R.id.smsButton, R.id.emailButton, R.id.noteButton,
            R.id.systemButton, R.id.calculatorButton, R.id.copyButton, R.id.warningButton, R.id.hintsButton, R.id.solutionsButton};
        for (int id : buttons)
            assertTrue(main.getResources().getResourceEntryName(id), whole(main, id));
    }

    @Test
    public void noteIsSavedOnBackAndShownWhenTheRiddleReopens() throws Exception {
        Main main = start();
        openRiddle(main, 1, 2);
        click(main, R.id.noteButton);
        assertEquals(View.VISIBLE, visibility(main, R.id.noteLayout));
        ((EditText) main.findViewById(R.id.noteEdit)).setText("2^4 - 1 ? l'idée");
        // Back saves the note; reopening position 2 from the list shows the note already open with
        // the same text, and the note button closes it.
        back(main);
        clickItem(main, R.id.riddlesList, 2);
        assertEquals(View.VISIBLE, visibility(main, R.id.noteLayout));
        assertEquals("2^4 - 1 ? l'idée", ((EditText) main.findViewById(R.id.noteEdit)).getText().toString());
        click(main, R.id.noteButton);
        assertEquals(View.GONE, visibility(main, R.id.noteLayout));
    }

    @Test
    public void riddleIsSharedByMailSmsAndClipboard() throws Exception {
        Main main = start();
        openRiddle(main, 2, 0);
        click(main, R.id.emailButton);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Énigmes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The subject is the game name; the body is the title, a blank line, then the riddle text
        // as plain lines without tags.
        assertEquals("Le trou\n\nPlus on lui en enlève, plus il est grand.\nQu’est-ce que c’est ?", mail.getStringExtra(Intent.EXTRA_TEXT));
        click(main, R.id.smsButton);
        Intent sms = shadowOf(main).getNextStartedActivity();
        // The SMS goes to the smsto: address with no number, its sms_body starting with game name,
        // title and text joined by " - ".
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Énigmes - Le trou - Plus on"));
        click(main, R.id.copyButton);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Le trou - Plus on"));
        assertEquals("Énigme copiée dans le presse-papier", ShadowToast.getTextOfLatestToast());

        // With activity checking on, Robolectric throws ActivityNotFoundException for the SMS
        // intent, and startOrToast turns that into the smsError toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main, R.id.smsButton);
        assertEquals("Impossible d’envoyer un SMS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void riddleIsReadAloudAfterTheDataCheck() throws Exception {
        Main main = start();
        openRiddle(main, 0, 0);
        click(main, R.id.ttsButton);
        // The first tap asks the engine whether its voice data is present; speech waits for that
        // result.
        ShadowActivity.IntentForResult check = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        shadowOf(main).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        idle();
        // the engine reports that it is ready
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // onInit is fired by hand; the spoken text is the riddle text without tags, in
        // single-spaced plain words.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Trois chats attrapent trois souris en trois minutes. Combien de chats faut-il pour attraper cent souris en cent minutes ?",
                shadowOf(engine).getLastSpokenText());
    }

    @Test
    public void speechErrorsAskForTheDataOrSaySo() throws Exception {
        Main main = start();
        openRiddle(main, 0, 0);
        click(main, R.id.ttsButton);
        Intent check = shadowOf(main).getNextStartedActivityForResult().intent;
        // Missing data leads to the install screen; a failed install result ends in the error
        // toast.
        shadowOf(main).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA, new Intent());
        ShadowActivity.IntentForResult install = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, install.intent.getAction());
        shadowOf(main).receiveResult(install.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
        assertEquals("Problème avec Text-to-speech, code erreur : 0", ShadowToast.getTextOfLatestToast());

        // When the check activity cannot be started, the tap gives the unavailable toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main, R.id.ttsButton);
        assertEquals("Synthèse vocale indisponible", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calculatorOpensOrSaysThereIsNone() throws Exception {
        Main main = start();
        openRiddle(main, 1, 0);
        click(main, R.id.systemButton);
        assertEquals(View.VISIBLE, visibility(main, R.id.secondToolbar));
        click(main, R.id.calculatorButton);
        // makeMainSelectorActivity puts the calculator category on the selector intent, not on the
        // started intent itself.
        assertTrue(shadowOf(main).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_CALCULATOR));
        // With no calculator to resolve, startOrToast shows calculatorError.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main, R.id.calculatorButton);
        assertEquals("Aucune calculatrice trouvée", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorInARiddleIsReportedToTheAuthor() throws Exception {
        Main main = start();
        openRiddle(main, 3, 1);
        // The warning button mails the author's address, as sendMailToMe does, with the riddle's
        // title in the subject.
        click(main, R.id.warningButton);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Erreur dans l’énigme : La pyramide", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
