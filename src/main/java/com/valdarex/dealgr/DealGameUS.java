/*
 * Models one 26-box game with a single fixed amount table. The first method that reads the boxes
 * shuffles the numbers 1 to 26 and maps each one to an immutable DealBox. Lookups may remove boxes
 * from that shared map, and offers, the game-over test and the top-value check read what remains.
 * The map is built once per instance, so a new game needs a new DealGameUS.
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

public class DealGameUS {
    /**
     * These equal the three largest entries of boxAmounts; changing one does not change the table
     * the boxes are built from.
     */
    public double LeastBigValue = 500000.0;
    public double SecondBigValue = 750000.0;
    public double BigValue = 1000000.0;
    /**
     * Needs at least 26 entries, since it is shuffled and read in step with boxNumbers.
     */
    private final String[] prefectures = new String[]{
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
    };
    /**
     * Holds 26 ascending amounts, handed to the shuffled boxes in order; there is no 0.01 entry
     * here.
     */
    private final Double[] boxAmounts = new Double[]{
            1.0, 5.0, 10.0, 15.0, 25.0,
            50.0, 75.0, 100.0, 200.0, 300.0,
            400.0, 500.0, 750.0, 1000.0, 5000.0,
            10000.0, 25000.0, 50000.0, 75000.0, 100000.0,
            200000.0, 300000.0, 400000.0, 500000.0, 750000.0,
            1000000.0
    };
    private final Random random;
    private int prefectureIndex;
    private Map<Integer, DealBox> dealBoxes;
    private int[] boxNumbers;

    public DealGameUS() {
        this.random = new Random();
    }

    public boolean isGameOver() {
        // With 26 boxes this turns true after 24 removals.
        return getDealBoxes().size() == 2;
    }

    private Map<Integer, DealBox> getDealBoxes() {
        if (this.dealBoxes == null) {
            this.dealBoxes = new HashMap<>();
            // Box numbers run from 1 to 26; lookups outside that range find nothing.
            this.boxNumbers = IntStream.rangeClosed(1, 26).toArray();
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
            System.out.println("US Box: " + entry.getKey() + " Value: " + entry.getValue().toString());
        }
        System.out.println("*****************************************************************************");
    }

    public DealBox getDealBoxByNum(int boxNumber, boolean remove) {
        // findFirst().get() throws NoSuchElementException for a number that is already removed or
        // never existed.
        DealBox dealBox = getDealBoxes()
                .entrySet()
                .stream()
                .filter(dealBoxEntry -> dealBoxEntry.getValue().getBoxNumber() == boxNumber)
                .map(dealBoxEntry -> dealBoxEntry.getValue())
                .findFirst().get();
        if (remove) {
            getDealBoxes().remove(dealBox.getBoxNumber());
        }
        // Prints the whole sorted map on every lookup.
        printMap();
        return dealBox;
    }

    // offer is a share of the root mean square of the remaining box values
    public Integer getBankerOffer(int round) {
        // With only {1, 1000000} left, the RMS is sqrt((1 + 1000000000000) / 2), about 707106.78,
        // so the one large amount outweighs the small one.
        double rootMeanSquare = Math.sqrt(getDealBoxes().values().stream().mapToDouble(v -> Math.pow(v.getBoxValue(), 2)).sum() / getDealBoxes().size());
        int amount = 0;
        // Shares rise from 18% in round 1 to 72% in round 8; round 9 onward, and 0 or negative
        // rounds, take 75%. With an RMS of 707106.78, round 1 gives 127279.2, trimmed to 127000,
        // and round 8 gives 509116.9, trimmed to 509000.
        switch (round) {
            case 1:
                amount = (int) getFixedOffer(rootMeanSquare * 0.18);
                break;
            case 2:
                amount = (int) getFixedOffer(rootMeanSquare * 0.26);
                break;
            case 3:
                amount = (int) getFixedOffer(rootMeanSquare * 0.35);
                break;
            case 4:
                amount = (int) getFixedOffer(rootMeanSquare * 0.40);
                break;
            case 5:
                amount = (int) getFixedOffer(rootMeanSquare * 0.45);
                break;
            case 6:
                amount = (int) getFixedOffer(rootMeanSquare * 0.55);
                break;
            case 7:
                amount = (int) getFixedOffer(rootMeanSquare * 0.64);
                break;
            case 8:
                amount = (int) getFixedOffer(rootMeanSquare * 0.72);
                break;
            default:
                amount = (int) getFixedOffer(rootMeanSquare * 0.75);
        }
        // A trimmed offer of 0 is raised to 1.
        return amount == 0 ? 1 : amount;
    }

    /**
     * Rounds down by digit count, keeping two-digit values whole and dropping the low digits of
     * larger ones, so 12345.6 gives 12300; values under 10 return their integer part.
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

    /**
     * prefectures is swapped alongside boxNumbers so names stay with their box numbers.
     */
    private void shuffleArray() {
        for (int i = boxNumbers.length - 1; i > 0; i--) {
            // nextInt(i + 1) picks a position in 0..i, so every ordering is equally likely.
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
        // Sorted ascending by amount; LinkedHashMap keeps that order for printing and for the
        // top-value check.
        return getDealBoxes().entrySet().stream().sorted(valueComparator)
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue(), (e1, e2) -> e1, LinkedHashMap::new));
    }

    public boolean isCurrentTopValue(DealBox myCurrentBox) {

        List<DealBox> sorted = new ArrayList<>(getSortedDealBoxes().values());

        // Throws IndexOutOfBoundsException if every box has been removed.
        DealBox top = sorted.get(sorted.size() - 1);

        Log.e("Max Value:", top.toString() + " Current  Value: " + myCurrentBox.toString());

        // Amounts in boxAmounts are distinct, so an equal amount means this box holds the highest
        // remaining.
        return myCurrentBox.getBoxValue() == top.getBoxValue();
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
            // No amount in boxAmounts is 0.01, so every box here shows its integer form, for
            // example 1000000.0 as 1000000.
            this.boxValueString = boxValue == 0.01 ? "" + boxValue : "" + getAmount(boxValue);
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
            // Ascending by amount, the order getSortedDealBoxes relies on.
            return Double.compare(this.getBoxValue(), o.getBoxValue());
        }
    }
}
