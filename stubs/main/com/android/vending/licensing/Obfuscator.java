// Stand-in for the licence library (com.android.vending.licensing); its server always refuses.
package com.android.vending.licensing;

public interface Obfuscator {
}
