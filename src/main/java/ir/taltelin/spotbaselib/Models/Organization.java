package ir.taltelin.spotbaselib.Models;

/**
 * The organization a user or a payment belongs to. It is only carried through Gson
 * (User, Payment); no code reads a field of it, so it declares none.
 */
public class Organization {
}
