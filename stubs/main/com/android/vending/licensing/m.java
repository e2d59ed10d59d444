// Stand-in for the licence library (com.android.vending.licensing); its server always refuses.
package com.android.vending.licensing;

/**
 * The error a licence check may end with (the stand-in server never sends one).
 */
public class m {
}
