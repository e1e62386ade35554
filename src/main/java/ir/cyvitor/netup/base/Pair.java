/*
 * Keeps two values of any types together; both are set once in the constructor and only read
 * afterwards, since there are no setters.
 */
package ir.cyvitor.netup.base;

/**
 * Two values kept together, e.g. a header name and its value.
 */
public class Pair<F, S> {

    private F first;
    private S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
