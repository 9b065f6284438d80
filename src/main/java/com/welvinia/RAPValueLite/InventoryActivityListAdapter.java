/*
 * Feeds a JSON array of stones to a ListView, one row per object, showing shape, carats, grades,
 * discount, measurements and net value. Each row's checkbox reports changes to
 * InventoryActivity.UpdateSelection and records the state by position in CheckStatArray, so
 * rebuilt rows show the right tick. Tapping a row toggles its checkbox. The detail button copies
 * the stone's fields, with money values formatted, into a Bundle and starts DetailStoneActivity.
 */
package com.welvinia.RAPValueLite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryActivityListAdapter extends BaseAdapter {
    private InventoryActivity inventoryActivity;
    public static final String PrefName = "AppData";
    private Context context;
    private LayoutInflater inflater;
    SharedPreferences pref;
    SharedPreferences.Editor prefEdit;
    /**
     * Indexed by row position. getView reads it to restore each checkbox whenever its row is
     * rebuilt, for example after scrolling.
     */
    List<Boolean> CheckStatArray = new ArrayList<>();

    /**
     * Rows shown, one JSONObject per row. The array is held by reference, so changes made through
     * the caller's array appear here.
     */
    private JSONArray values;
    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);

    public InventoryActivityListAdapter(Context mContext, JSONArray info) {
        super();
        this.context = mContext;
        this.values = info;
    }

    /**
     * Only this constructor sets inventoryActivity and fills CheckStatArray, with one false per row
     * of info.
     */
    public InventoryActivityListAdapter(Context mContext, JSONArray info, InventoryActivity inv) {
        super();
        this.context = mContext;
        this.values = info;
        inventoryActivity = inv;
        for (int i = 0; i < info.length(); i++) {
            CheckStatArray.add(false);
        }
    }

    @Override
    public int getCount() {
        return values.length();
    }

    /**
     * Returns null when the position is out of range or the entry is not a JSON object, because
     * the exception is swallowed.
     */
    @Override
    public Object getItem(int position) {
        try {
            return values.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.inventory_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvShape = view.findViewById(R.id.stoneDataShape);
        holder.tvCarats = view.findViewById(R.id.stoneDataCts);
        holder.tvColor = view.findViewById(R.id.stoneDataColor);
        holder.tvClarity = view.findViewById(R.id.stoneDataClarity);
        holder.tvDiscount = view.findViewById(R.id.stoneDataDiscount);
        holder.tvLab = view.findViewById(R.id.stoneDataLab);
        holder.tvCut = view.findViewById(R.id.stoneDataCut);
        holder.tvPol = view.findViewById(R.id.stoneDataPol);
        holder.tvSymm = view.findViewById(R.id.stoneDataSym);
        holder.tvFls = view.findViewById(R.id.stoneDataFls);
        holder.tvNetVal = view.findViewById(R.id.stoneDataValue);
        holder.tvMeasurement = view.findViewById(R.id.stoneDataMeasurment);
        holder.tvTablePerc = view.findViewById(R.id.stoneDataTablePerc);
        holder.tvDepthPerc = view.findViewById(R.id.stoneDataDepthPerc);
        holder.tvReportComments = view.findViewById(R.id.stoneDataComment);
        holder.StoneDetailButton = view.findViewById(R.id.stoneDetailButton);
        holder.chkSelectButton = view.findViewById(R.id.stoneDataCheckbox);
        // The position is kept on the checkbox so its change listener can find which
        // CheckStatArray entry to update.
        holder.chkSelectButton.setTag(position);

        view.setTag(position);
        try {

            final JSONObject jobj = values.getJSONObject(position);
            String NetVal = jobj.getString("NET_VALUE");
            if (NetVal.equals("")) {
                holder.tvNetVal.setText("-");
            } else {
                // The int cast truncates before grouping: 12345.9 shows as $12,345. An empty
                // NET_VALUE shows -.
                holder.tvNetVal.setText("$" + numberFormat.format((int) Double.parseDouble(NetVal)));
            }
            String DiscVal, Discount = jobj.getString("DISC_PER");
            if (!Discount.equals("")) {
                // Uses the same negation as the CSV export: DISC_PER 12.5 shows -12.5%, and -3
                // shows +3.0%.
                double DiscNum = 0 - (Double.parseDouble(Discount));
                if (DiscNum > 0) {
                    DiscVal = "+" + DiscNum + "%";
                } else {
                    DiscVal = DiscNum + "%";
                }
            } else {
                DiscVal = "-";
            }
            holder.tvShape.setText(jobj.getString("SHAPE"));
            // getDouble also accepts a numeric string, so CTS "1.5" shows 1.50.
            holder.tvCarats.setText(String.format("%.2f", jobj.getDouble("CTS")));
            holder.tvColor.setText(jobj.getString("COLOR"));
            holder.tvClarity.setText(jobj.getString("PURITY"));
            holder.tvDiscount.setText(DiscVal);
            holder.tvLab.setText(jobj.getString("LAB"));
            holder.tvCut.setText(jobj.getString("CUT"));
            holder.tvPol.setText(jobj.getString("POLISH"));
            holder.tvSymm.setText(jobj.getString("SYMM"));
            holder.tvFls.setText(jobj.getString("FLS"));
            holder.tvMeasurement.setText(jobj.getString("LENGTH_1") + " * " + jobj.getString("WIDTH") + " * " + jobj.getString("DEPTH"));
            holder.tvTablePerc.setText(jobj.getString("TABLE_PER"));
            holder.tvDepthPerc.setText(jobj.getString("DEPTH_PER"));
            holder.tvReportComments.setText(jobj.getString("REPORT_COMMENT"));
            // The stored state is applied before the change listener below is attached. Restoring
            // a tick therefore does not call UpdateSelection again, which would add the stone to
            // the selection a second time.
            holder.chkSelectButton.setChecked(CheckStatArray.get(position));
            // Builds a Bundle of this stone's fields and opens DetailStoneActivity with it under
            // the "Bundle" extra. RATE, NET_RATE and NET_VALUE are truncated and formatted as
            // dollars. An empty RATE throws NumberFormatException, which the catch turns into no
            // screen opening.
            holder.StoneDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    String rappertStr;
                    try {
                        b.putString("REPORT_NO", jobj.getString("REPORT_NO"));
                        // CERTI_LINK travels under the key REPORT_LINK.
                        b.putString("REPORT_LINK", jobj.getString("CERTI_LINK"));
                        b.putString("LAB", jobj.getString("LAB"));
                        b.putString("SHAPE", jobj.getString("SHAPE"));
                        b.putString("CTS", jobj.getString("CTS"));
                        b.putString("COLOR", jobj.getString("COLOR"));
                        b.putString("PURITY", jobj.getString("PURITY"));
                        b.putString("CUT", jobj.getString("CUT"));
                        b.putString("POLISH", jobj.getString("POLISH"));
                        b.putString("SYMM", jobj.getString("SYMM"));
                        b.putString("FLS", jobj.getString("FLS"));
                        rappertStr = jobj.getString("RATE");
                        b.putString("RATE", "$" + numberFormat.format((int) Double.parseDouble(rappertStr)));

                        String DiscVal, Discount = jobj.getString("DISC_PER");
                        if (!Discount.equals("")) {
                            double DiscNum = 0 - (Double.parseDouble(Discount));
                            if (DiscNum > 0) {
                                DiscVal = "+" + DiscNum + "%";
                            } else {
                                DiscVal = DiscNum + "%";
                            }
                        } else {
                            DiscVal = "-";
                        }
                        b.putString("DISC_PER", DiscVal);
                        // An empty NET_RATE blanks both the net rate and the net value, whatever
                        // NET_VALUE holds. An empty NET_VALUE alone blanks the net value.
                        if (jobj.getString("NET_RATE").equals("")) {
                            b.putString("NET_RATE", "");
                            b.putString("NET_VALUE", "");
                        } else {
                            rappertStr = "$" + numberFormat.format((int) Double.parseDouble(jobj.getString("NET_RATE")));
                            b.putString("NET_RATE", rappertStr);
                            rappertStr = jobj.getString("NET_VALUE").equals("") ? "" : "$" + numberFormat.format((int) Double.parseDouble(jobj.getString("NET_VALUE")));
                            b.putString("NET_VALUE", rappertStr);
                        }
                        b.putString("DEPTH_PER", jobj.getString("DEPTH_PER"));
                        b.putString("TABLE_PER", jobj.getString("TABLE_PER"));
                        // The detail measurements join length and width with - and width and depth
                        // with *, unlike the list row's L * W * D.
                        rappertStr = jobj.getString("LENGTH_1") + " - " + jobj.getString("WIDTH") + " * " + jobj.getString("DEPTH");
                        b.putString("Measurements", rappertStr);
                        b.putString("CULET", jobj.getString("CULET"));
                        b.putString("GIRDLE", jobj.getString("GIRDLE"));
                        b.putString("CROWN_ANGLE", jobj.getString("CROWN_ANGLE"));
                        b.putString("CROWN_HEIGHT", jobj.getString("CROWN_HEIGHT"));
                        b.putString("PAV_ANGLE", jobj.getString("PAV_ANGLE"));
                        b.putString("PAV_HEIGHT", jobj.getString("PAV_HEIGHT"));
                        b.putString("MINES", jobj.getString("MINES"));
                        b.putString("PACKET_NO", jobj.getString("PACKET_NO"));
                        b.putString("REAL_IMAGE", jobj.getString("REAL_IMAGE"));
                        b.putString("ASST_SCOPE_IMAGE", jobj.getString("ASST_SCOPE_IMAGE"));
                        b.putString("HEART_IMAGE", jobj.getString("HEART_IMAGE"));
                        b.putString("ARROW_IMAGE", jobj.getString("ARROW_IMAGE"));
                        b.putString("STAGE", jobj.getString("STAGE"));
                        b.putString("REPORT_COMMENT", jobj.getString("REPORT_COMMENT"));
                        b.putString("LOCATION", jobj.getString("LOCATION"));
                        Intent stoneDetailIntent = new Intent(context, DetailStoneActivity.class);
                        stoneDetailIntent.putExtra("Bundle", b);
                        context.startActivity(stoneDetailIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            holder.chkSelectButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The activity's selection is updated first, then the stored tick at the
                    // checkbox's tagged position.
                    inventoryActivity.UpdateSelection(jobj, b);
                    int getPosition = (Integer) compoundButton.getTag();
                    CheckStatArray.set(getPosition, b);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling the checkbox fires its change listener, so a row tap updates the
                    // selection the same way a direct tick does.
                    holder.chkSelectButton.setChecked(!holder.chkSelectButton.isChecked());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;

    }

    /**
     * Groups one row's widgets while getView fills them. It is not stored as a view tag; only the
     * row click listener keeps a reference to it.
     */
    static class ViewHolder {
        public TextView tvShape;
        public TextView tvCarats;
        public TextView tvColor;
        public TextView tvClarity;
        public TextView tvDiscount;
        public TextView tvLab;
        public TextView tvCut;
        public TextView tvPol;
        public TextView tvSymm;
        public TextView tvFls;
        public TextView tvNetVal;
        public TextView tvMeasurement;
        public TextView tvTablePerc;
        public TextView tvDepthPerc;
        public TextView tvReportComments;
        public ImageButton StoneDetailButton;
        public CheckBox chkSelectButton;

    }

}
