/*
 * Inclusive integer interval; Range(515, 515) matches only 515.
 */
package ir.taltelin.spotbaselib.Managers.Network;

class Range {
    Range(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int min = 0;
    public int max = 0;

    boolean isInRange(int item) {
        return item >= min && item <= max;
    }
}
