/*
 * Opens the public report-check web page in an embedded WebView with JavaScript turned on. The
 * inner class gives page script a way to hand HTML back into the fragment's ScrapData field.
 */
package com.welvinia.RAPValueLite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public class GIAReportCheckFragment extends Fragment {

    WebView GIAWebView;
    String WebUrl,ScrapData;
    ProgressBar pb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_giareport_check, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebUrl = "https://www.gia.edu/report-check-landing";
        GIAWebView = view.findViewById(R.id.GIAReport);
        GIAWebView.getSettings().setJavaScriptEnabled(true);
        GIAWebView.loadUrl(WebUrl);


    }


    class MyJavaScriptInterface {

        // Stores HTML passed in from page JavaScript
        @JavascriptInterface
        public void handleHtml(String html) {
            ScrapData = html;
        }
    }

}
