/*
 * Shows an about screen whose logo, share text and privacy-policy text each open a fixed web
 * address in whatever app handles a view intent, and loads a banner ad. The three click listeners
 * are built as fields when the fragment is constructed. onViewCreated then looks up the views in
 * the inflated layout, attaches those listeners and requests the ad, so the layout must contain
 * every id it looks up.
 */
package com.welvinia.RAPValueLite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AboutUsFragment extends Fragment {

    TextView VaibhavLink,ShareTextView,PrivacyPolicyText;
    ImageButton LogoImage;
    /**
     * Opens the logo's web page. The two listeners below repeat the same ACTION_VIEW pattern and
     * differ only in the address.
     */
    View.OnClickListener LogoClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Uri webpage = Uri.parse("http://www.jeweller.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);

        }
    };

    View.OnClickListener ShareApplication = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Uri webpage = Uri.parse("https://play.google.com/store/apps/details?id=com.example.RAPValuePro");
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);

        }
    };

    View.OnClickListener PrivacyPolicy = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Uri webpage = Uri.parse("https://privacypolicies.com/privacy/view/PRIVACY_POLICY_ID");
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);

        }
    };
    /**
     * Inflates without attaching to a parent, because the framework adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        VaibhavLink = view.findViewById(R.id.VaibhavLink);
        LogoImage = view.findViewById(R.id.LogoImage);
        ShareTextView= view.findViewById(R.id.Share);
        PrivacyPolicyText = view.findViewById(R.id.PrivacyPolicy);

        LogoImage.setOnClickListener(LogoClicked);
        ShareTextView.setOnClickListener(ShareApplication);
        PrivacyPolicyText.setOnClickListener(PrivacyPolicy);

        // A new default AdRequest is built and loaded each time the view is created, so recreating
        // the view requests another ad.
        AdView adView = view.findViewById(R.id.AboutUsadView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }
}
