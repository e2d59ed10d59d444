// Stand-in for the licence library (com.android.vending.licensing); its server always refuses.
package com.android.vending.licensing;

/**
 * Told the answer of a licence check.
 */
public interface l {
    /** The licence is allowed. */
    void a();

    /** The check failed with an error. */
    void a(m error);

    /** The licence is refused. */
    void b();
}
