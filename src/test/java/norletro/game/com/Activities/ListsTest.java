/*
 * Robolectric checks of the two lists: the riddle types list with its overall percentage and
 * per-type counts, the riddles list with its header counts, star icons and sort button, and the
 * row of share buttons on the types screen at a narrow width. Each test starts from 0% progress,
 * so every count it reads comes from riddles solved inside that test.
 */
package norletro.game.com.Activities;

import static norletro.game.com.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import norletro.game.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Text of a view in a row of a list, as the list's adapter draws it. */
    private static String rowText(Main main, int listId, int position, int id) {
        ListView list = (ListView) main.findViewById(listId);
        // Passing a null convertView makes the adapter build a new row, so the text read is what
        // the adapter produces for that position whether or not the ListView has laid that row
        // out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void typesListShowsTotalAndPerTypeProgress() throws Exception {
        Main main = start();
        click(main, R.id.titleButtonPlay);
        assertEquals("0%", text(main, R.id.progress));
        // Four types give four rows; row 1 is the mathematics type, checked by its label before
        // its count.
        assertEquals(4, ((ListView) main.findViewById(R.id.riddleTypesList)).getAdapter().getCount());
        assertEquals("Mathématiques", rowText(main, R.id.riddleTypesList, 1, R.id.riddleTypesRowLabel));
        assertEquals("0/4", rowText(main, R.id.riddleTypesList, 1, R.id.riddleTypesRowCount));

        clickItem(main, R.id.riddleTypesList, 1);
        clickItem(main, R.id.riddlesList, 0);
        solve(main, "8");
        back(main);
        back(main);
        // One solved riddle out of the whole game: with four riddles per type, as the rows show, 1
        // of 16 is 6.25, displayed as 6%.
        assertEquals("6%", text(main, R.id.progress));
        assertEquals("1/4", rowText(main, R.id.riddleTypesList, 1, R.id.riddleTypesRowCount));
        // Type 0 stays at 0/4, so the solved riddle counts only toward its own type.
        assertEquals("0/4", rowText(main, R.id.riddleTypesList, 0, R.id.riddleTypesRowCount));
    }

    /** On a 320 dp wide screen, the three buttons show whole beside the widest percentage, and take a tap. */
    @Test
    @Config(qualifiers = "w320dp")
    public void socialRowOpensTheLinksAndTheProposalMail() throws Exception {
        Main main = start();
        click(main, R.id.titleButtonPlay);
        ((TextView) main.findViewById(R.id.progress)).setText("100%");
        idle();
        for (int id : new int[] {R.id.facebookButton, R.id.twitterButton, R.id.emailRiddleButton})
            assertTrue(main.getResources().getResourceEntryName(id), whole(main, id));
        tap(main, R.id.facebookButton);
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("http://facebook.example/group", facebook.getDataString());
        tap(main, R.id.twitterButton);
        assertEquals("http://twitter.example/riddlegame", shadowOf(main).getNextStartedActivity().getDataString());

        tap(main, R.id.emailRiddleButton);
        // The mail goes through a chooser, so the real mail intent sits inside it as EXTRA_INTENT,
        // the way SystemManager.sendMail builds it.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The proposal goes to the author's address alone, the one sendMailToMe adds.
        assertArrayEquals(new String[] {"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Proposition d’énigme", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void riddlesListShowsProgressStarsAndRemembersItsSort() throws Exception {
        Main main = start();
        openRiddle(main, 0, 0);
        solve(main, "3");
        back(main);
        assertEquals("1/4", text(main, R.id.riddlesListProgressCount));
        assertEquals("25%", text(main, R.id.riddlesListProgressPercent));
        ListView list = (ListView) main.findViewById(R.id.riddlesList);
        ImageView star = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.rowRiddleProgress);
        assertEquals(R.drawable.starfill, shadowOf(star.getBackground()).getCreatedFromResId());
        star = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.rowRiddleProgress);
        assertEquals(R.drawable.starempty, shadowOf(star.getBackground()).getCreatedFromResId());

        // Each tap moves the sort to its next mode; with riddle 0 solved, the three modes list 3,
        // 1 and then all 4 riddles.
        int[] counts = {3, 1, 4};
        for (int count : counts) {
            click(main, R.id.riddlesListSortButton);
            assertEquals(count, list.getAdapter().getCount());
        }
        // A fourth tap returns to the 3-row mode; reopening the type must keep that mode, so its
        // first row is riddle 1 and not the solved riddle 0.
        click(main, R.id.riddlesListSortButton);
        back(main);
        clickItem(main, R.id.riddleTypesList, 0);
        assertEquals("to solve, remembered", "Le cinquième fils",
                rowText(main, R.id.riddlesList, 0, R.id.rowRiddleLabel));
    }
}
