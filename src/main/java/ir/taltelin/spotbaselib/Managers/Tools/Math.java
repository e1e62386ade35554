/*
 * Rounds to the given decimal places by scaling by ten to that power; 3.14159 with 2 gives 3.14.
 */
package ir.taltelin.spotbaselib.Managers.Tools;

public class Math {

    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) java.lang.Math.pow(10, places);
        value = value * factor;
        long rounded = java.lang.Math.round(value);
        return (double) rounded / factor;
    }
}
