package com.talsato.shimmer.Animationcomponent;

import android.content.Context;

/**
 * Key set-up for signed catalogue requests. Its only caller, DownloadService's
 * DHKEY_AGREEMENT_CIPHER task, is started by nothing, and the catalogue server takes plain
 * requests, so there is no key to make yet.
 */
public class DHKeyAgreement {

    public static void CIPHER_TO_DHKEY_AGREEMENT_256BIT_KEYGENERATOR(String hashName, String mode, Context context) {
    }
}
