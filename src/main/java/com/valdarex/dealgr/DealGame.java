/*
 * Models one 22-box game. The constructor picks an amount table by theme. The first method that
 * reads the boxes shuffles the numbers 1 to 22 and maps each one to an immutable DealBox holding
 * one amount. Lookups may remove boxes from that shared map, and the banker offer, the game-over
 * test and the top-value check all read whatever remains. The map is built once per instance, so a
 * fresh game needs a new DealGame.
 */
package com.valdarex.dealgr;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class DealGame {
    /**
     * Must hold at least 22 entries, because the shuffle and the build both index it in step with
     * boxNumbers, and it is reordered in place.
     */
    private final String[] prefectures = new String[]{
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", ""
    };

    /**
     * Default amounts, used when the theme is neither UK nor mapped; getMappedValues turns each
     * entry into the one at the same position in amountsMapped.
     */
    private final Double[] amounts = new Double[]{
            0.01, 1.0, 2.0, 5.0, 10.0,
            20.0, 50.0, 100.0, 250.0, 500.0,
            750.0, 1000.0, 5000.0, 7500.0, 10000.0,
            25000.0, 50000.0, 75000.0, 100000.0, 150000.0,
            200000.0, 250000.0
    };

    private final Double[] amountsMapped = new Double[]{
            0.01, 1.0, 5.0, 10.0, 25.0,
            50.0, 75.0, 100.0, 300.0, 500.0,
            750.0, 1000.0, 5000.0, 10000.0, 25000.0,
            50000.0, 75000.0, 100000.0, 300000.0, 500000.0,
            750000.0, 1000000.0
    };

    private final Double[] amountsMappedUK = new Double[]{
            0.01, 0.1, 0.5, 1.0, 5.0,
            10.0, 50.0, 100.0, 250.0, 500.0,
            750.0, 1000.0, 2000.0, 3000.0, 4000.0,
            5000.0, 7500.0, 10000.0, 25000.0, 50000.0,
            75000.0, 100000.0
    };

    /**
     * Fixed at construction. Every table has 22 ascending entries, and the build hands them out in
     * this order, one per shuffled box number.
     */
    private final Double[] boxAmounts;
    private final boolean isMapped;
    private final Random random;
    /**
     * Doubles as the running position while the map is built; the lambda bumps it once per box, so
     * it ends at 22.
     */
    private int prefectureIndex;
    private Map<Integer, DealBox> dealBoxes;
    private int[] boxNumbers;

    public DealGame(GameActivity.DealTheme dealTheme) {
        this.isMapped = (dealTheme == GameActivity.DealTheme.US || dealTheme == GameActivity.DealTheme.OTHER || dealTheme == GameActivity.DealTheme.CLASSIC);
        this.random = new Random();
        this.prefectureIndex = 0;
        // UK is tested first because isMapped is false for it; otherwise UK would get the default
        // amounts table.
        if(dealTheme == GameActivity.DealTheme.UK) {
            this.boxAmounts = amountsMappedUK;
        } else {
            this.boxAmounts = (this.isMapped ? amountsMapped : amounts);
        }
    }

    public boolean isGameOver() {
        return getDealBoxes().size() == 2;
    }

    private Map<Integer, DealBox> getDealBoxes() {
        if (this.dealBoxes == null) {
            this.dealBoxes = new HashMap<>();
            this.boxNumbers = IntStream.rangeClosed(1, 22).toArray();
            // Shuffling is what randomises the amounts; without it box 1 would always get the
            // smallest entry of boxAmounts.
            shuffleArray();
            this.prefectureIndex = 0;
            // shuffled box numbers receive the amounts in ascending order
            Arrays.stream(this.boxNumbers).forEach(boxNumber -> this.dealBoxes.put(
                    boxNumber,
                    new DealBox(this.prefectures[this.prefectureIndex], boxNumber, this.boxAmounts[this.prefectureIndex++])
            ));
        }
        return this.dealBoxes;
    }

    public void printMap() {
        System.out.println("*****************************************************************************");
        for (Map.Entry<Integer, DealBox> entry : getSortedDealBoxes().entrySet()) {
            System.out.println("Box: " + entry.getKey() + " Value: " + entry.getValue().toString());
        }
        System.out.println("*****************************************************************************");
    }

    public DealBox getDealBoxByNum(int boxNumber, boolean remove) {
        // findFirst().get() throws NoSuchElementException when no remaining box has the number,
        // for example one already removed or one outside 1 to 22.
        DealBox dealBox = getDealBoxes()
                .entrySet()
                .stream()
                .filter(dealBoxEntry -> dealBoxEntry.getValue().getBoxNumber() == boxNumber)
                .map(dealBoxEntry -> dealBoxEntry.getValue())
                .findFirst().get();
        if (remove) {
            // Once removed, the box no longer counts towards later offers, isGameOver or
            // isCurrentTopValue.
            getDealBoxes().remove(dealBox.getBoxNumber());
        }
        printMap();
        return dealBox;
    }

    // offer is a share of the root mean square of the remaining box values
    public Integer getBankerOffer(int round) {
        // Large amounts dominate: remaining {1000, 5000} give sqrt((1000000 + 25000000) / 2),
        // about 3605.55. An empty map yields NaN, which trims to 0.
        double rootMeanSquare = Math.sqrt(getDealBoxes().values().stream().mapToDouble(v -> Math.pow(v.getBoxValue(), 2)).sum() / getDealBoxes().size());
        int amount = 0;
        // Any round number other than 1 to 4, including 0 or negative, takes 67%. With an RMS of
        // 3605.55, round 2 gives 721.11, which is trimmed to 720.
        if (round == 1) {
            amount = (int) getFixedOffer(rootMeanSquare * 0.10);
        } else if (round == 2) {
            amount = (int) getFixedOffer(rootMeanSquare * 0.20);
        } else if (round == 3 || round == 4) {
            amount = (int) getFixedOffer(rootMeanSquare * 0.38);
        } else {
            amount = (int) getFixedOffer(rootMeanSquare * 0.67);
        }
        // An RMS below 10 in round 1 trims to 0, which is raised to 1.
        return amount == 0 ? 1 : amount;
    }

    /**
     * Rounds down by digit count. Two digits come back untouched, and the caller's int cast drops
     * the fraction. Three digits drop to tens, four or five to hundreds, six to thousands and
     * seven to ten thousands. Values with 0, 1 or 8+ digits return the integer part, so for
     * example 2415.72 gives 2400.
     */
    private double getFixedOffer(double value) {
        int integerPart = (int) value;
        int lenOfInt = getLenOfInteger(integerPart);
        if (lenOfInt == 2) {
            return value;
        }
        double resultVal = 0.0;
        if (lenOfInt == 3) {
            resultVal = (integerPart / 10) * 10;
        } else if (lenOfInt == 4 || lenOfInt == 5) {
            resultVal = (integerPart / 100) * 100;
        } else if (lenOfInt == 6) {
            resultVal = (integerPart / 1000) * 1000;
        } else if (lenOfInt == 7) {
            resultVal = (integerPart / 10000) * 10000;
        } else {
            return integerPart;
        }
        return resultVal;
    }

    private int getLenOfInteger(int integerPart) {
        int count = 0;
        while (integerPart != 0) {
            integerPart /= 10;
            ++count;
        }
        return count;
    }

    private void shuffleArray() {
        for (int i = boxNumbers.length - 1; i > 0; i--) {
            // Fisher-Yates: nextInt(i + 1) picks a position in 0..i, so every ordering of the box
            // numbers is equally likely.
            int index = random.nextInt(i + 1);
            int a = boxNumbers[index];
            boxNumbers[index] = boxNumbers[i];
            boxNumbers[i] = a;
            String b = prefectures[index];
            prefectures[index] = prefectures[i];
            prefectures[i] = b;
        }
    }

    private Map<Integer, DealBox> getSortedDealBoxes() {
        Comparator<Map.Entry<Integer, DealBox>> valueComparator = (e1, e2) -> e1.getValue().compareTo(e2.getValue());
        return getDealBoxes().entrySet().stream().sorted(valueComparator)
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue(), (e1, e2) -> e1, LinkedHashMap::new));
    }

    public boolean isCurrentTopValue(DealBox myCurrentBox) {

        List<DealBox> sorted = new ArrayList<>(getSortedDealBoxes().values());

        // The last element of an ascending list is the highest amount; an empty map makes this
        // get(-1) throw IndexOutOfBoundsException.
        DealBox top = sorted.get(sorted.size() - 1);

        Log.e("Max Value:", top.toString() + " Current  Value: " + myCurrentBox.toString());

        // Each table's amounts are distinct, so a match means the box passed in holds the highest
        // amount still in the map, which a box already removed never does.
        return myCurrentBox.getBoxValue() == top.getBoxValue();
    }
    /**
     * When needMapped is true, an entry of amounts becomes the entry at the same position in
     * amountsMapped, so 250.0 gives 300.0. Other values, or needMapped false, return unchanged.
     * Each == test unboxes value, so a null value with needMapped true throws
     * NullPointerException.
     */
    public Double getMappedValues(Double value, boolean needMapped) {
        if (needMapped) {
            if (value == 0.01) {
                return 0.01;
            } else if (value == 1.00) {
                return 1.00;
            } else if (value == 2.00) {
                return 5.00;
            } else if (value == 5.00) {
                return 10.00;
            } else if (value == 10.00) {
                return 25.00;
            } else if (value == 20.00) {
                return 50.00;
            } else if (value == 50.00) {
                return 75.00;
            } else if (value == 100.00) {
                return 100.00;
            } else if (value == 250.00) {
                return 300.00;
            } else if (value == 500.00) {
                return 500.00;
            } else if (value == 750.00) {
                return 750.00;
            } else if (value == 1000.00) {
                return 1000.00;
            } else if (value == 5000.00) {
                return 5000.00;
            } else if (value == 7500.00) {
                return 10000.00;
            } else if (value == 10000.00) {
                return 25000.00;
            } else if (value == 25000.00) {
                return 50000.00;
            } else if (value == 50000.00) {
                return 75000.00;
            } else if (value == 75000.00) {
                return 100000.00;
            } else if (value == 100000.00) {
                return 300000.00;
            } else if (value == 150000.00) {
                return 500000.00;
            } else if (value == 200000.00) {
                return 750000.00;
            } else if (value == 250000.00) {
                return 1000000.00;
            }
        }
        return value;
    }

    public static class DealBox implements Comparable<DealBox> {
        private final String prefecture;
        private final int boxNumber;
        private final String boxValueString;
        private final double boxValue;

        public DealBox(String prefecture, int boxNumber, double boxValue) {
            this.prefecture = prefecture;
            this.boxNumber = boxNumber;
            this.boxValue = boxValue;
            // Values under 1 (0.01, and the UK's 0.1 and 0.5) keep their decimal form. Every other
            // value is cut to its integer part, so 7500.0 shows as "7500".
            this.boxValueString = boxValue < 1 ? "" + boxValue : "" + getAmount(boxValue);
        }

        public int getBoxNumber() {
            return boxNumber;
        }

        public String getBoxValueToString() {
            return boxValueString;
        }

        public double getBoxValue() {
            return boxValue;
        }

        /**
         * intValue truncates toward zero, which is why the constructor keeps the decimal form for
         * values below 1.
         */
        private int getAmount(Double value) {
            return value.intValue();
        }

        @Override
        public String toString() {
            return new StringBuilder()
                    .append("DealBox{")
                    .append("prefecture='").append(prefecture).append('\'')
                    .append(", boxNumber=").append(boxNumber)
                    .append(", boxValueString='").append(boxValueString).append('\'')
                    .append(", boxValue=").append(boxValue)
                    .append('}')
                    .toString();
        }

        @Override
        public int compareTo(DealBox o) {
            return Double.compare(this.getBoxValue(), o.getBoxValue());
        }
    }
}
