/*
 * Builds its view in code rather than from a layout: a WebView that loads the privacy policy page
 * from the server address in CommonUtilities.
 */
package com.talsato.shimmer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsato.shimmer.Utils.CommonUtilities;

/**
 * The privacy policy page, loaded from the app's server.
 */
public class PrivacyPolicyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // Without a client, link loads would leave the app; a plain WebViewClient keeps them in
        // this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(CommonUtilities.Server + "privacy_policy.html");
        return webView;
    }
}
