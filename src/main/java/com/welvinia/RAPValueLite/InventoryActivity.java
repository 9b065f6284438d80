/*
 * Shows the stored stone inventory as a checkable list, keeps a running selection with totals, and
 * exports the selected stones to a CSV file that is then shared or mailed. onCreate binds the
 * views and loads the list from shared preferences. The adapter calls UpdateSelection whenever a
 * row's checkbox changes, and each change recomputes the totals shown in the footer TextViews.
 * Either button starts WriteCSVFile. It writes at once if storage permissions are held; otherwise
 * it asks for them and lets onRequestPermissionsResult run ExecuteWriteFile later. The static
 * ClickedButton is set before the write, so the delayed path still knows which intent to send.
 */
package com.welvinia.RAPValueLite;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String PrefName = "AppData";
    Button SendInquiry, Share;
    JSONArray StoneData = new JSONArray();
    int TotalPcs = 0;
    public static double High_Size = -1, Low_Size = -1;
    public static String ShapeStr = "ROUND", ColorStr = "D", ClarityStr = "IF", ClickedButton = "";
    TextView tvTotalCts, tvTotalPcs, tvTotalAmount, tvAvgDisc;
    SharedPreferences pref;
    SharedPreferences.Editor prefEdit;
    InventoryActivityListAdapter adapter;
    ListView list;
    /**
     * Stones the user has ticked, in tick order. The footer totals and the CSV rows are both built
     * from this array, so it has to mirror the checkbox states held by the adapter.
     */
    JSONArray SelectionData = new JSONArray();

    /**
     * Totals from the last DisplaytotalSummary run. ExecuteWriteFile reuses TotalCarats for the
     * CSV totals row.
     */
    double TotalValue = 0, TotalAmount = 0, TotalCarats = 0, AvgDiscount = 0;
    /**
     * US digit grouping for amounts, so 12345.5 prints as 12,345.5.
     */
    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
    File file;
    int ACCESS_EXTERNAL_STORAGE_STATE;
    /**
     * Request code passed by checkPermission and matched in onRequestPermissionsResult to
     * recognise the storage permission reply.
     */
    static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inventory);

        list = findViewById(R.id.Inventorylist);
        SendInquiry = findViewById(R.id.btn_Inventory_Inquiry);
        Share = findViewById(R.id.btn_Inventory_Share);
        tvTotalPcs = findViewById(R.id.tvInvTotalPcs);
        tvTotalCts = findViewById(R.id.tvInvTotalCts);
        tvAvgDisc = findViewById(R.id.tvInvAvgDisc);
        tvTotalAmount = findViewById(R.id.tvInvTotalAmt);

        SendInquiry.setOnClickListener(this);
        Share.setOnClickListener(this);
        pref = getSharedPreferences(PrefName, MODE_PRIVATE);
        prefEdit = pref.edit();
        // Runs only after pref is set, because UpdateListView reads the stored list from it.
        UpdateListView();

    }

    /**
     * Rebuilds the list from the JSON array stored under DisplayData. An empty or unparsable
     * string leaves InventoryData as a new empty array, so the list shows no rows instead of
     * failing. Each new adapter starts with every checkbox unticked.
     */
    public void UpdateListView(){
        String JsonString = pref.getString("DisplayData", "");
        JSONArray InventoryData = new JSONArray();
        if (!JsonString.equals("")) {
            try {
                InventoryData = new JSONArray(JsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            StoneData = new JSONArray();
        }
        adapter = new InventoryActivityListAdapter(this, InventoryData, this);
        list.setAdapter(adapter);
    }

    /**
     * Called from the adapter's checkbox listener. Unticking removes only the first selected stone
     * with the same PACKET_NO. Ticking appends the object without any duplicate check, so exactly
     * one call per real state change keeps the selection correct. The totals are redrawn after
     * either case.
     */
    public void UpdateSelection(JSONObject jobj, boolean CheckStatus) {
        try {
            if (!CheckStatus) {//Removing from Selection list
                String CurrentPacket = jobj.getString("PACKET_NO");
                for (int i = 0; i < SelectionData.length(); i++) {
                    JSONObject jobjSelected = SelectionData.getJSONObject(i);
                    if (jobjSelected.getString("PACKET_NO").equals(CurrentPacket)) {
                        SelectionData.remove(i);
                        break;
                    }
                }
            } else {//Adding to Selection list
                SelectionData.put(jobj);
            }
            DisplaytotalSummary();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums pieces and carats over every selected stone. Net value and list value (RATE times CTS)
     * are summed only over stones that have a NET_VALUE. If any stone has an empty NET_VALUE, the
     * amount and discount show $0 and 0%, while pieces and carats still count that stone.
     */
    void DisplaytotalSummary() {
        //Gives Total Summary of Selected View
        TotalValue = 0;
        AvgDiscount = 0;
        TotalCarats = 0;
        TotalAmount = 0;
        TotalPcs = 0;
        boolean HasNullVal = false;
        try {
            for (int i = 0; i < SelectionData.length(); i++) {
                JSONObject childval = SelectionData.getJSONObject(i);
                //Calculations
                TotalPcs = TotalPcs + 1;
                TotalCarats = TotalCarats + Double.parseDouble(childval.getString("CTS"));
                if (childval.getString("NET_VALUE").equals("")) {
                    HasNullVal = true;
                } else {
                    TotalAmount = TotalAmount + Double.parseDouble(childval.getString("NET_VALUE"));
                    TotalValue = TotalValue + (Double.parseDouble(childval.getString("RATE")) * Double.parseDouble(childval.getString("CTS")));
                }
            }
            tvTotalPcs.setText(String.valueOf(TotalPcs));
            tvTotalCts.setText(String.format("%.2f", TotalCarats));
            if (HasNullVal) {
                tvTotalAmount.setText("$0");
                tvAvgDisc.setText("0%");
            } else {
                // Average discount compares net value with list value. RATE 5000 and CTS 1.2 give
                // a list value of 6000; NET_VALUE 5400 then gives (5400 / 6000 * 100) - 100 = -10,
                // shown as -10.00%. A NET_VALUE of 6600 would show +10.00%.
                AvgDiscount = ((TotalAmount / TotalValue) * 100) - 100;
                String avgDiscountStr;
                if (AvgDiscount > 0) {
                    avgDiscountStr = (String.format("%.2f", AvgDiscount)) + "%";
                    avgDiscountStr = "+" + avgDiscountStr;
                } else {
                    avgDiscountStr = (String.format("%.2f", AvgDiscount)) + "%";
                }
                tvAvgDisc.setText(avgDiscountStr);
                tvTotalAmount.setText("$" + numberFormat.format(TotalAmount));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Any button other than SendInquiry is handled as Share. Both paths need at least one
        // selected stone before writing.
        Button clickedButton = (Button) v;
        if (clickedButton.getId() == SendInquiry.getId()) {
            if (SelectionData.length() > 0) {
                // Kept in a static field so ExecuteWriteFile can still pick the right intent after
                // a permission round trip.
                ClickedButton = "Inquiry";
                WriteCSVFile();
            } else {
                Toast.makeText(this, "Please Select Stones First", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (SelectionData.length() > 0) {
                ClickedButton = "Share";
                WriteCSVFile();
            } else {
                Toast.makeText(this, "Please Select Stones First", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks the write and read storage permissions and requests only the missing ones. It returns
     * false when a request was made; the write then continues, if at all, from
     * onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        String[] ListOfPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> listPermissionsNeeded = new ArrayList<>();
        int result;
        for (String p : ListOfPermissions) {
            result = ActivityCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);

            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Runs ExecuteWriteFile only when every requested permission was granted. Any denial, or
        // an empty result array, just shows a toast, and the user must press the button again.
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(getApplicationContext(), "Please grant permission.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    ExecuteWriteFile();
                } else {
                    Toast.makeText(getApplicationContext(), "Please grant permission.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void WriteCSVFile() {
        if (checkPermission()) {
            ExecuteWriteFile();
        }
    }
    /**
     * Writes a header, one row per selected stone and a totals row to a CSV file in external
     * storage, then opens a share or email chooser with it. The file name is the date plus the
     * stone count, e.g. yyyyMMdd-3.csv for three stones. A second export with the same count on
     * the same day therefore deletes and replaces the first.
     */
    public void ExecuteWriteFile(){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String currdate = sdf.format(new Date());
            String filename = currdate + "-" + SelectionData.length();
            file = new File(Environment.getExternalStorageDirectory(), filename + ".csv");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            CSVWriter writer = new CSVWriter(new FileWriter(file));
            // Holds the stone rows plus spare rows. The totals row is stored at the index equal to
            // the stone count.
            String[][] data = new String[SelectionData.length() + 3][];

            String ColumnName = "SrNo#Report No#Packet No#Location#Stage#Shape#Real Image#Weight#Color#Clarity#Cut#Polish#Symm#Fls#Lab#Length#Width#Depth#Depth%#Table%#Rap.#Discount#Rap/Cts#Net Value#Comment1#Comment2#Crown Angle#Pav Angle#Key To Symbol#Girdle#Culet";
            // Splitting on # yields 31 titles, which match the 31 cells filled per stone row
            // below, in the same order. The Clarity column takes PURITY, Rap/Cts takes NET_RATE
            // and Key To Symbol takes REPORT_COMMENT.
            String[] separatedTitles = ColumnName.split("#");
            int ij = 0;
            writer.writeNext(separatedTitles);

            // Runs one step past the last stone; that lookup fails and is skipped, leaving ij on the totals row
            for (ij = 0; ij <= SelectionData.length(); ij++) {
                try {
                    // A stone missing any of the keys read below throws partway through, and its
                    // row is not written. Its SrNo number is still used up, so the next written
                    // row keeps its own position number.
                    JSONObject childval = SelectionData.getJSONObject(ij);
                    data[ij] = new String[31];
                    String DiscVal;
                    String Discount = childval.getString("DISC_PER");
                    if (!Discount.equals("")) {
                        // DISC_PER is negated for display: 12.5 becomes -12.5%, and -3 becomes
                        // +3.0% because double concatenation keeps the .0. An empty value shows -.
                        double DiscNum = 0 - (Double.parseDouble(Discount));
                        if (DiscNum > 0) {
                            DiscVal = "+" + DiscNum + "%";
                        } else {
                            DiscVal = DiscNum + "%";
                        }
                    } else {
                        DiscVal = "-";
                    }
                    data[ij][0] = String.valueOf(ij + 1);
                    data[ij][1] = childval.getString("REPORT_NO");
                    data[ij][2] = childval.getString("PACKET_NO");
                    data[ij][3] = childval.getString("LOCATION");
                    data[ij][4] = childval.getString("STAGE");
                    data[ij][5] = childval.getString("SHAPE");
                    data[ij][6] = childval.getString("REAL_IMAGE");
                    data[ij][7] = childval.getString("CTS");
                    data[ij][8] = childval.getString("COLOR");
                    data[ij][9] = childval.getString("PURITY");
                    data[ij][10] = childval.getString("CUT");
                    data[ij][11] = childval.getString("POLISH");
                    data[ij][12] = childval.getString("SYMM");
                    data[ij][13] = childval.getString("FLS");
                    data[ij][14] = childval.getString("LAB");
                    data[ij][15] = childval.getString("LENGTH_1");
                    data[ij][16] = childval.getString("WIDTH");
                    data[ij][17] = childval.getString("DEPTH");
                    data[ij][18] = childval.getString("DEPTH_PER");
                    data[ij][19] = childval.getString("TABLE_PER");
                    // The money columns get a $ prefix even when the source value is empty.
                    data[ij][20] = "$" + childval.getString("RATE");
                    data[ij][21] = DiscVal;
                    data[ij][22] = "$" + childval.getString("NET_RATE");
                    data[ij][23] = "$" + childval.getString("NET_VALUE");
                    data[ij][24] = childval.getString("COMMENT_1");
                    data[ij][25] = childval.getString("COMMENT_2");
                    data[ij][26] = childval.getString("CROWN_ANGLE");
                    data[ij][27] = childval.getString("PAV_ANGLE");
                    data[ij][28] = childval.getString("REPORT_COMMENT");
                    data[ij][29] = childval.getString("GIRDLE");
                    data[ij][30] = childval.getString("CULET");
                    writer.writeNext(data[ij]);
                } catch (JSONException e) {
                }
            }
            // After the loop, ij equals the stone count. Every cell starts empty, and only Packet
            // No, Weight, Discount and Net Value get totals.
            data[ij] = new String[31];
            for (int i = 0; i < 31; i++) {
                data[ij][i] = "";
            }
            // Pieces, discount and amount are copied from the footer TextViews, so they reflect
            // the last DisplaytotalSummary. Carats use String.valueOf on the raw double, without
            // the footer's two-decimal rounding.
            data[ij][2] = tvTotalPcs.getText().toString();
            data[ij][7] = String.valueOf(TotalCarats);
            data[ij][21] = tvAvgDisc.getText().toString();
            data[ij][23] = tvTotalAmount.getText().toString();

            writer.writeNext(data[ij]);
            // Closed before any intent starts, so the file is complete when another app reads it.
            writer.close();
            if (ClickedButton.equals("Share")) {
                //Create Intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/csv");
                // The authority must match the app's FileProvider declaration. The content URI it
                // returns is what lets the receiving app read the file.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),"com.welvinia.RAPValueLite.auth", file));
                startActivity(Intent.createChooser(intent, "Share Using.."));
            } else if (ClickedButton.equals("Inquiry")) {
                //Create Intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/csv");
                // Inquiry prefills a recipient, subject and body for an email app. Share sends the
                // same attachment with no prefilled text.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"inquiry@vendor.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        "Stone Inquiry");
                intent.putExtra(Intent.EXTRA_TEXT, "Hello, \n I want to inquire about your stones. \n Please Find attached file");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),"com.welvinia.RAPValueLite.auth", file));
                startActivity(Intent.createChooser(intent, "Pick an Email provider"));
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Finishes the activity, and the in-memory selection is discarded with it.
     */
    public void BackClicked(View v) {
        finish();
    }
}
