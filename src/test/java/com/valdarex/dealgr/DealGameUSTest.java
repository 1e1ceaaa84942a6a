package com.valdarex.dealgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.stream.IntStream;

/** DealGameUS logs with android.util.Log, so it runs under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class DealGameUSTest {

    @Test
    public void offersEachRoundItsShareOfTheFullBoard() {
        DealGameUS game = new DealGameUS();
        // The 26 amounts' root mean square is 285,642.13; rounds 1-8 take 18 % to 72 % of it and
        // every later round the default 75 %, each rounded down to thousands or hundreds.
        int[] offers = IntStream.rangeClosed(1, 10).map(game::getBankerOffer).toArray();
        assertEquals(Arrays.toString(new int[]{51400, 74200, 99900, 114000, 128000, 157000, 182000, 205000, 214000, 214000}),
                Arrays.toString(offers));
    }

    @Test
    public void roundsTheOfferByItsNumberOfDigitsAndNeverOffersZero() {
        // With two boxes left, the default 75 % of their root mean square:
        assertEquals(2, offer(9, 1, 5));                // 2.70: one digit stays
        assertEquals(29, offer(9, 25, 50));             // 29.65: two digits, fraction dropped
        assertEquals(110, offer(9, 100, 200));          // 118.59: to tens
        assertEquals(2700, offer(9, 1000, 5000));       // 2,704.16: to hundreds
        assertEquals(191000, offer(9, 200000, 300000)); // 191,213.23: to thousands
        // 18 % of 3.61 is 0.65, which would be 0.
        assertEquals(1, offer(1, 1, 5));
    }

    @Test
    public void isOverWhenTwoBoxesAreLeft() {
        DealGameUS game = new DealGameUS();
        IntStream.rangeClosed(1, 23).forEach(n -> game.getDealBoxByNum(n, true));
        assertFalse(game.isGameOver());
        game.getDealBoxByNum(24, true);
        assertTrue(game.isGameOver());
    }

    /** The offer in this round of a new game with every box taken but the two holding a and b. */
    private static int offer(int round, double a, double b) {
        DealGameUS game = new DealGameUS();
        IntStream.rangeClosed(1, 26).forEach(n -> {
            double value = game.getDealBoxByNum(n, false).getBoxValue();
            if (value != a && value != b)
                game.getDealBoxByNum(n, true);
        });
        return game.getBankerOffer(round);
    }
}
