/*
 * Tests DealGame's 22-box rules for each DealTheme. keep builds a game in which every box is taken
 * except those holding the given amounts, and offers collects the banker's offer for several
 * rounds of one game. The tests check each theme's amount table, how offers grow and are rounded,
 * the box text, the end with two boxes left, taking a box twice, and the mapping between the plain
 * and mapped tables.
 */
package com.valdarex.dealgr;

import static org.junit.Assert.*;

import com.valdarex.dealgr.GameActivity.DealTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.stream.IntStream;

/** The rules of one game: its tables, the banker's offers and the end. */
@RunWith(RobolectricTestRunner.class)
public class DealGameTest {
    /**
     * Each table lists its 22 amounts sorted, as the first test compares them with the sorted box
     * values.
     */
    static final double[] PLAIN = {0.01, 1, 2, 5, 10, 20, 50, 100, 250, 500, 750, 1000, 5000, 7500, 10000, 25000, 50000, 75000,
            100000, 150000, 200000, 250000};
    static final double[] MAPPED = {0.01, 1, 5, 10, 25, 50, 75, 100, 300, 500, 750, 1000, 5000, 10000, 25000, 50000, 75000, 100000,
            300000, 500000, 750000, 1000000};
    static final double[] UK = {0.01, 0.1, 0.5, 1, 5, 10, 50, 100, 250, 500, 750, 1000, 2000, 3000, 4000, 5000, 7500, 10000, 25000,
            50000, 75000, 100000};

    /** A game of the theme in which only the boxes holding the given amounts are still closed. */
    static DealGame keep(DealTheme theme, double... amounts) {
        // Reads each box without taking it, then takes it unless its amount is listed; the match
        // is an exact double comparison.
        DealGame g = new DealGame(theme);
        for (int n = 1; n <= 22; n++) {
            double v = g.getDealBoxByNum(n, false).getBoxValue();
            if (Arrays.stream(amounts).noneMatch(a -> a == v)) g.getDealBoxByNum(n, true);
        }
        return g;
    }

    static int[] offers(DealGame g, int... rounds) {
        // All rounds are asked of the same game, with its boxes as they stand.
        return Arrays.stream(rounds).map(g::getBankerOffer).toArray();
    }

    @Test
    public void eachThemeHasItsTableOneAmountPerBox() {
        DealTheme[] themes = DealTheme.values();
        // Must follow the declaration order of DealTheme.values(); themes share tables, e.g. PLAIN
        // for the second and fourth.
        double[][] tables = {MAPPED, PLAIN, UK, PLAIN, MAPPED, MAPPED};
        for (int t = 0; t < themes.length; t++) {
            DealGame g = new DealGame(themes[t]);
            // Sorted, so the check does not depend on which box holds which amount.
            double[] values = IntStream.rangeClosed(1, 22).mapToDouble(n -> g.getDealBoxByNum(n, false).getBoxValue()).sorted().toArray();
            assertArrayEquals(themes[t].name(), tables[t], values, 0);
        }
    }

    @Test
    public void offerGrowsWithTheRoundAndIsRoundedByItsDigits() {
        // A full board: a tenth, a fifth, then 0.38 twice and 0.67 of the root mean square; 4 and 5 digits to hundreds.
        assertArrayEquals(new int[]{8000, 16100, 30700, 30700, 54100, 54100, 54100}, offers(new DealGame(DealTheme.SA), 1, 2, 3, 4, 5, 6, 7));
        assertArrayEquals(new int[]{29500, 59100, 112000, 198000}, offers(new DealGame(DealTheme.US), 1, 2, 3, 7));
        assertArrayEquals(new int[]{2900, 5800, 11100, 19600}, offers(new DealGame(DealTheme.UK), 1, 2, 4, 5));
        // 2 digits keep their integer part, 3 digits go to tens, 6 digits to thousands.
        assertArrayEquals(new int[]{88, 170, 590}, offers(keep(DealTheme.EUR, 750, 1000), 1, 2, 5));
        assertArrayEquals(new int[]{88300, 176000, 592000}, offers(keep(DealTheme.US, 750000, 1000000), 1, 2, 5));
        // One digit keeps its integer part, and an offer under 1 becomes 1, never 0.
        assertArrayEquals(new int[]{1, 3, 5}, offers(keep(DealTheme.SA, 5, 10), 1, 3, 5));
        // Even round 7 on 0.01 and 0.1 rounds below 1, so it is lifted to 1.
        assertArrayEquals(new int[]{1, 1}, offers(keep(DealTheme.UK, 0.01, 0.1), 1, 7));
    }

    @Test
    public void boxTextKeepsAmountsUnderOneAndCutsTheRestToWholeNumbers() {
        DealGame g = new DealGame(DealTheme.UK);
        // Sorting the boxes puts the smallest amounts first, as the first four texts show.
        String[] texts = IntStream.rangeClosed(1, 22).mapToObj(n -> g.getDealBoxByNum(n, false)).sorted()
                .map(DealGame.DealBox::getBoxValueToString).toArray(String[]::new);
        assertArrayEquals(new String[]{"0.01", "0.1", "0.5", "1"}, Arrays.copyOf(texts, 4));
        // The 17th smallest UK amount, with no decimal part.
        assertEquals("7500", texts[16]);
    }

    @Test
    public void gameIsOverWhenTwoBoxesAreLeft() {
        assertFalse(new DealGame(DealTheme.EUR).isGameOver());
        assertFalse(keep(DealTheme.EUR, 1, 2, 5).isGameOver());
        assertTrue(keep(DealTheme.EUR, 1, 2).isGameOver());
    }

    @Test
    public void aTakenBoxOrOneThatNeverWasCannotBeTaken() {
        DealGame g = new DealGame(DealTheme.SA);
        DealGame.DealBox box = g.getDealBoxByNum(7, false);
        // Taking returns the same box object that reading returned.
        assertSame(box, g.getDealBoxByNum(7, true));
        assertThrows(NoSuchElementException.class, () -> g.getDealBoxByNum(7, true));
        // Box 23 is past the 22 boxes of a game.
        assertThrows(NoSuchElementException.class, () -> g.getDealBoxByNum(23, false));
    }

    @Test
    public void mappedValuesFollowTheTablePositionWhenAsked() {
        DealGame g = new DealGame(DealTheme.US);
        for (int i = 0; i < 22; i++) {
            // Each plain amount maps to the mapped amount at the same table position, and to
            // itself when mapping is off.
            assertEquals(MAPPED[i], g.getMappedValues(PLAIN[i], true), 0);
            assertEquals(PLAIN[i], g.getMappedValues(PLAIN[i], false), 0);
        }
        // An amount that is not in the plain table comes back unchanged.
        assertEquals(3.0, g.getMappedValues(3.0, true), 0);
    }
}
