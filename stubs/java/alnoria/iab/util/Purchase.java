/* Stand-in for the in-app billing helper: setup succeeds; a purchase answers unpaid unless a
 * test has called IabHelper.succeedNextPurchase(). Only the members that the app calls. */
package alnoria.iab.util;

/** A completed purchase; the app reads nothing from it. */
public class Purchase {
}
