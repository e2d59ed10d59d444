// Stand-in for the licence library (com.android.vending.licensing); its server always refuses.
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
