/*
 * Plays one full 26-box US game and the start of a second under Robolectric, started with theme 5
 * as the menu starts it. The private dealGame and soundPool fields are read by reflection. This
 * lets the test keep the box holding BigValue and predict each revealed amount and banker offer,
 * while Phone.idle moves the looper past each reveal. The checks cover the box count-down, the
 * openings after which the banker calls, the win screen, and that Play again builds a new
 * DealGameUS that an accepted deal then reads.
 */
package com.valdarex.dealgr;

import static com.valdarex.dealgr.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import com.zenderia.dealornodeal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import nl.dionsegijn.konfetti.KonfettiView;

@RunWith(RobolectricTestRunner.class)
public class USGameActivityTest {
    private Activity game;

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void playsTheUSGameThroughAsTheMenuStartsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // apply() updates the in-memory preferences at once, so the activity built next reads
        // theme 5.
        app.getSharedPreferences("Game_Data", Context.MODE_PRIVATE).edit().putInt("theme", 5).apply();
        game = Phone.start(new Intent(app, USGameActivity.class));
        idle(1000);
        assertEquals(View.VISIBLE, view("RL_ChooseTeam").getVisibility());
        // The test looks into the game to choose the box holding BigValue.
        DealGameUS deal = field("dealGame");
        int mine = IntStream.rangeClosed(1, 26)
                .filter(n -> deal.getDealBoxByNum(n, false).getBoxValue() == deal.BigValue).findFirst().getAsInt();
        press(R.id.tv_left);
        assertEquals("26", text(R.id.tv_choose_box_num));
        // From 26, n % 26 + 1 steps 26, 1, 2 and on, so ▶ is pressed until the chooser shows the
        // kept box. For box 26 it is not pressed at all.
        for (int n = 26; n != mine; n = n % 26 + 1)
            press(R.id.tv_right);
        assertEquals(mine + "", text(R.id.tv_choose_box_num));
        press(R.id.tv_btnChoose);
        assertEquals(View.GONE, view("RL_Box" + mine).getVisibility());
        // After choosing, six boxes are to be opened before the first banker call.
        assertEquals("6", text(R.id.tv_CaseToOpen));

        List<Integer> calls = new ArrayList<>();
        StringBuilder toOpen = new StringBuilder();
        for (int n = 1, opened = 0; n <= 26; n++) {
            if (n == mine)
                continue;
            double value = deal.getDealBoxByNum(n, false).getBoxValue();
            view("RL_Box" + n).performClick();
            // One second in, the reveal shows the amount. 8.2 s later its label has left and any
            // banker call is up.
            idle(1000);
            assertEquals(dollars(value), text(R.id.tv_showEarned));
            idle(8200);
            opened++;
            // Labels are named by the whole-dollar amount, for example btn500 for 500.
            assertEquals(View.GONE, view("btn" + (int) value).getVisibility());
            toOpen.append(text(R.id.tv_CaseToOpen)).append(' ');
            // A visible banker panel marks a call, and the count of calls so far is the offer
            // round.
            if (view("RL_BankerDeal").getVisibility() == View.VISIBLE) {
                calls.add(opened);
                assertEquals(dollars(deal.getBankerOffer(calls.size())), text(R.id.tv_showDeal));
                press(R.id.tv_decline);
                idle(400);
            }
        }
        // Calls come after 6, 11, 15, 18 and 20 openings, then after each one up to 24. The 25th
        // opening ends the game.
        assertEquals(Arrays.asList(6, 11, 15, 18, 20, 21, 22, 23, 24), calls);
        // The count-down falls by one per opening. The opening that brings a call shows the next
        // round's count instead: the 6th shows 5 for round two's five boxes. The last opening
        // shows 0.
        assertEquals("5 4 3 2 1 5 4 3 2 1 4 3 2 1 3 2 1 2 1 1 1 1 1 1 0 ", toOpen.toString());
        assertEquals(View.VISIBLE, view("RL_G_O_ShowMyBox").getVisibility());
        assertEquals("CONGRATULATIONS", text(R.id.tv_g_o_title));
        assertEquals("1,000,000 $", text(R.id.tv_myValue));
        SoundPool sounds = field("soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.dramatic));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.applause_win));
        assertTrue(((KonfettiView) game.findViewById(R.id.viewKon)).isActive());

        press(R.id.tv_btnPlayAgain);
        idle(1000);
        assertEquals(View.VISIBLE, view("RL_ChooseTeam").getVisibility());
        assertEquals(View.VISIBLE, view("btn1000000").getVisibility());
        // Play again must replace dealGame with a new object.
        DealGameUS next = field("dealGame");
        assertNotSame(deal, next);
        // Keeps box 1, where the chooser stands, and opens boxes 2 to 7. Those six boxes bring the
        // first banker call.
        press(R.id.tv_btnChoose);
        for (int n = 2; n <= 7; n++) {
            view("RL_Box" + n).performClick();
            idle(9200);
        }
        press(R.id.tv_accept);
        idle(4500);
        assertEquals(View.VISIBLE, view("RL_AcceptDeal").getVisibility());
        assertEquals(View.VISIBLE, view("tv_btnPlayAgainSurr").getVisibility());
        // The deal panel shows box 1's amount from the new game. sounds is the pool read after the
        // first game.
        assertEquals(dollars(next.getDealBoxByNum(1, false).getBoxValue()), text(R.id.tv_myValueSurr));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.apllause));
    }

    private void press(int id) {
        Phone.press(game.findViewById(id));
    }

    private View view(String id) {
        return game.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = USGameActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(game);
    }

    private static String dollars(double value) {
        // The cast drops any cents, so both GameActivity helpers get a whole-number string,
        // formatted with the US theme.
        return GameActivity.getValueWithCurrency(GameActivity.getFixedValueForBox((int) value + ""), GameActivity.DealTheme.US);
    }
}
