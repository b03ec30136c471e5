package com.talsato.shimmer.Animationcomponent;

import android.content.Context;

/**
 * Key set-up before a catalogue download. Its only caller, DownloadService's
 * DHKEY_AGREEMENT_CIPHER task, is started by nothing and reads no result, and the catalogue
 * server takes plain requests, so it has nothing to do yet.
 */
public class DHKeyAgreement {

    public static void CIPHER_TO_DHKEY_AGREEMENT_256BIT_KEYGENERATOR(String hashName, String mode, Context context) {
    }
}
