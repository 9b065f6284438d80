/*
 * Displays the fields of one stone record passed in through the launching intent. onCreate first
 * fills a lookup table from single-letter stage codes to readable availability labels, then binds
 * each text view. It then reads a Bundle stored under the extra key "Bundle" and copies its string
 * values into the views. The report number and four image fields are shown as tappable HTML
 * anchors, the stage code is translated through the table, and BackClicked closes the screen.
 */
package com.welvinia.RAPValueLite;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailStoneActivity extends AppCompatActivity {

    TextView tvReport,tvLab,tvShape,tvSize,tvColor,tvClarity,tvCut,tvPolish,tvSymm,tvFlour,tvRap,tvDisc,tvPrice,tvValue,tvPktNo;
    TextView tvDepth,tvTable,tvMeasurements,tvCulet,tvGirdle,tvCrwnAng,tvCrownHgt,tvPavAng,tvPavHgt,tvMines,tvKeyToSymbol,tvHRT,tvArw,tvAvailability,tvLocation,tvEmail;
    TextView tvImg,tvAss;
    /**
     * Maps the record's stage code to the label shown in tvAvailability. "T" maps to a dash
     * placeholder rather than a word.
     */
    JSONObject AvailabilityValue = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailstone);

        // put with these string keys and values does not fail here, but the checked JSONException
        // still has to be caught.
        try {
            AvailabilityValue.put("A","Available");
            AvailabilityValue.put("H","On Hold");
            AvailabilityValue.put("S","Sold");
            AvailabilityValue.put("M","On Memo");
            AvailabilityValue.put("T","--");
            AvailabilityValue.put("L","In Lab");
            AvailabilityValue.put("I","Incoming");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tvReport = findViewById(R.id.StoneDetailReportNo);
        tvLab = findViewById(R.id.StoneDetailLab);
        tvShape = findViewById(R.id.tvStoneDetailShape);
        tvSize = findViewById(R.id.tvStoneDetailSize);
        tvColor = findViewById(R.id.tvStoneDetailColor);
        tvClarity = findViewById(R.id.tvStoneDetailClarity);
        tvCut = findViewById(R.id.tvStoneDetailCut);
        tvPolish = findViewById(R.id.tvStoneDetailPol);
        tvSymm = findViewById(R.id.tvStoneDetailSymm);
        tvFlour = findViewById(R.id.tvStoneDetailFls);
        tvRap = findViewById(R.id.tvStoneDetailRap);
        tvDisc = findViewById(R.id.tvStoneDetailDisc);
        tvPrice = findViewById(R.id.tvStoneDetailPrice);
        tvValue = findViewById(R.id.tvStoneDetailNetValue);

        tvDepth = findViewById(R.id.tvStoneDetailDepthPerc);
        tvTable = findViewById(R.id.tvStoneDetailTablePerc);
        tvMeasurements = findViewById(R.id.tvStoneDetailMeasurements);
        tvCulet = findViewById(R.id.tvStoneDetailCulet);
        tvGirdle = findViewById(R.id.tvStoneDetailGirdle);
        tvCrwnAng = findViewById(R.id.tvStoneDetailCrownAngle);
        tvCrownHgt = findViewById(R.id.tvStoneDetailCrownHeight);
        tvPavAng = findViewById(R.id.tvStoneDetailPavAngle);
        tvPavHgt = findViewById(R.id.tvStoneDetailPavHeight);
        tvMines = findViewById(R.id.tvStoneDetailMines);
        tvKeyToSymbol = findViewById(R.id.tvStoneDetailKeyToSymbol);
        tvPktNo = findViewById(R.id.tvStoneDetailPacketNo);
        tvImg = findViewById(R.id.tvStoneDetailImage);
        tvAss = findViewById(R.id.tvStoneDetailAsset);
        tvHRT = findViewById(R.id.tvStoneDetailHrt);
        tvArw = findViewById(R.id.tvStoneDetailArw);
        tvAvailability = findViewById(R.id.tvStoneDetailAvailability);
        tvLocation = findViewById(R.id.tvStoneDetailLocation);
        tvEmail = findViewById(R.id.tvStoneDetailEmail);

        // Every later read depends on this bundle. If the intent carries no extra under "Bundle",
        // RowBundle is null and the next getString call throws. A key that is missing inside the
        // bundle yields null, and TextView.setText shows null as empty text.
        Bundle RowBundle = getIntent().getBundleExtra("Bundle");
        String ReportNo = RowBundle.getString("REPORT_NO");
        String Link = RowBundle.getString("REPORT_LINK");
        // Builds an anchor whose target is the report link and whose visible text is the report
        // number, so a record with REPORT_NO 1234 shows 1234 as the link text. Without the
        // LinkMovementMethod set on the next line, the rendered link would not respond to taps.
        String linkedText = "<a href="+Link+">" + ReportNo+ "</a>";
        tvReport.setMovementMethod(LinkMovementMethod.getInstance());
        tvReport.setText(Html.fromHtml(linkedText));
        tvReport.setLinkTextColor(Color.BLUE);

        tvLab.setText(RowBundle.getString("LAB"));
        tvShape.setText(RowBundle.getString("SHAPE"));
        tvSize.setText(RowBundle.getString("CTS"));
        tvColor.setText(RowBundle.getString("COLOR"));
        tvClarity.setText(RowBundle.getString("PURITY"));
        tvCut.setText(RowBundle.getString("CUT"));
        tvPolish.setText(RowBundle.getString("POLISH"));
        tvSymm.setText(RowBundle.getString("SYMM"));
        tvFlour.setText(RowBundle.getString("FLS"));
        tvRap.setText(RowBundle.getString("RATE"));
        tvDisc.setText(RowBundle.getString("DISC_PER"));
        tvPrice.setText(RowBundle.getString("NET_RATE"));
        tvValue.setText(RowBundle.getString("NET_VALUE"));
        tvDepth.setText(RowBundle.getString("DEPTH_PER"));
        tvTable.setText(RowBundle.getString("TABLE_PER"));
        tvMeasurements.setText(RowBundle.getString("Measurements"));
        tvCulet.setText(RowBundle.getString("CULET"));
        tvGirdle.setText(RowBundle.getString("GIRDLE"));
        tvCrwnAng.setText(RowBundle.getString("CROWN_ANGLE"));
        tvCrownHgt.setText(RowBundle.getString("CROWN_HEIGHT"));
        tvPavAng.setText(RowBundle.getString("PAV_ANGLE"));
        tvPavHgt.setText(RowBundle.getString("PAV_HEIGHT"));
        tvMines.setText(RowBundle.getString("MINES"));
        tvKeyToSymbol.setText(RowBundle.getString("REPORT_COMMENT"));
        tvPktNo.setText(RowBundle.getString("PACKET_NO"));
        String Image = RowBundle.getString("REAL_IMAGE");
        // Uses the same anchor pattern as the report link but with a fixed label, IMG here and
        // ASST, HRT and ARW below, so only the target changes from record to record.
        String ImageLink = "<a href="+Image+">" + "IMG"+ "</a>";
        tvImg.setMovementMethod(LinkMovementMethod.getInstance());
        tvImg.setText(Html.fromHtml(ImageLink));
        tvImg.setLinkTextColor(Color.BLUE);

        String ASSET = RowBundle.getString("ASST_SCOPE_IMAGE");
        String ASSETLink = "<a href="+ASSET+">" + "ASST"+ "</a>";
        tvAss.setMovementMethod(LinkMovementMethod.getInstance());
        tvAss.setText(Html.fromHtml(ASSETLink));
        tvAss.setLinkTextColor(Color.BLUE);

        String HEART = RowBundle.getString("HEART_IMAGE");
        String HEARTLink = "<a href="+HEART+">" + "HRT"+ "</a>";
        tvHRT.setMovementMethod(LinkMovementMethod.getInstance());
        tvHRT.setText(Html.fromHtml(HEARTLink));
        tvHRT.setLinkTextColor(Color.BLUE);

        String ARROW = RowBundle.getString("ARROW_IMAGE");
        String ARROWLink = "<a href="+ARROW+">" + "ARW"+ "</a>";
        tvArw.setMovementMethod(LinkMovementMethod.getInstance());
        tvArw.setText(Html.fromHtml(ARROWLink));
        tvArw.setLinkTextColor(Color.BLUE);



        // getString throws JSONException when STAGE is absent or is not one of the seven codes
        // above. The catch then leaves tvAvailability with whatever text the layout gave it.
        try {
            tvAvailability.setText(AvailabilityValue.getString(RowBundle.getString("STAGE")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tvLocation.setText(RowBundle.getString("LOCATION"));
        // Only the link colour is set on the email view; no value from the record is written to it
        // here.
        tvEmail.setLinkTextColor(Color.BLUE);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Ends this activity and returns to the screen that started it. The single View parameter is
     * the signature that an XML onClick attribute requires.
     */
    public void BackClicked(android.view.View v)
    {
        finish();
    }
}
