/*
 * Calculates a diamond's list price, discounted price and net value from a price list held as a
 * JSON array, using an on-screen keypad and wheel pickers for input. The shape, colour and clarity
 * wheels and the typed weight select a row in calculateValue, which sets ListingPrice.
 * calculateNetValue then applies the discount wheel's percentage, and CalculateLessNetValue
 * subtracts two further percentages in turn. Typing a price per carat or a total value instead
 * runs PerformCalculation, which works the discount out backwards and inserts it into the discount
 * wheel. All steps share the fragment's fields (ListingPrice, DiscountPerc, CalcCarat, Value), so
 * each result depends on whichever step last wrote them.
 */
package com.welvinia.RAPValueLite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Digit, point, back and clear buttons report to onClick here, while the discount, less and recut
 * buttons use their own listeners.
 */
public class CalcFragment extends Fragment implements View.OnClickListener {

    public static final String PrefName = "AppData";
    /**
     * Static, so the selected shape, colour and clarity are shared by all instances of this
     * fragment; each is lowercased when matched against the list entries' shape, color and clarity
     * fields.
     */
    public static String Shape = "Round";
    public static String Color = "D", Clarity = "IF", dayOfWeekString = "";
    SharedPreferences.Editor prefEdit;
    SharedPreferences pref;

    Button RecutButton, ClearButton, Back, DiscX, Less1X, Less2X, PointButton;
    AutoResizeTextView PlanAValue, DiffValue, CostValue;
    AdView mAdView;
    /**
     * Clickedtextbox is the field the keypad writes to; it starts as the carats field and changes
     * on touch, on recut and on clear.
     */
    EditText Clickedtextbox, DiscTextField, Less1TextField, Less2TextField, CaratsTextfield, ListingTextfield, PriceTextfield, DiscValueTextfield, NetValueTextfield;
    LinearLayout PriceLayout, DiscValueLayout, CaratsLayout, RecutLayout;
    WheelPicker discountWheel, shapeWheel, colorWheel, clarityWheel, less1Wheel, less2Wheel;
    List<String> discdata = new ArrayList<>();
    List<String> less1data = new ArrayList<>();
    List<String> less2data = new ArrayList<>();
    /**
     * Endpoint passed to the price sheet loader in getRapData.
     */
    String urlString = "https://technet.rapaport.com/HTTP/JSON/Prices/GetPriceSheet.aspx";
    public String ShapeShort = "BR";
    String Disc = "", L1 = "", L2 = "", UserName = "", Password = "", responseMsg = "";
    /**
     * ListingPrice is the list price per carat of the matched row, and zero means no row has
     * matched, which blocks calculateNetValue. Price is the discounted price per carat, and Value
     * is the total that CalculateLessNetValue reduces in place to the net value.
     */
    int ListingPrice = 0, Price, Value, DiscountValue, DiscountTextValue;
    /**
     * Carats is the weight used for the list lookup, capped at 5 by onClick, while CalcCarat keeps
     * the typed weight for all totals. The default DiscountPerc of -30 matches wheel position 69
     * in the whole-step list.
     */
    double Carats = 1, CalcCarat = 6, DiscountPerc = -30, Less1Perc = 0, Less2Perc = 0;
    boolean ClearCarats = false;

    /**
     * Empty until onResume parses the saved list or getRapData fetches one, so calculateValue
     * finds no row before then.
     */
    JSONArray jsonArr = new JSONArray();
    static int IndexValue = -1;

    /**
     * US grouping puts commas in every shown amount, so any code that reads a field back strips
     * them before parsing.
     */
    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);

    /**
     * One listener serves all six wheels and tells them apart by view id.
     */
    WheelPicker.OnItemSelectedListener wheelSelected;

    public CalcFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calc, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pref = getActivity().getSharedPreferences(PrefName, Context.MODE_PRIVATE);

        // Day and hour are taken in UTC, so the Friday check below does not follow the device's
        // own time zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // priceUpdate records whether the Friday prompt was already shown. It becomes Yes once the
        // prompt is shown and No on any other day, so the prompt appears again the next Friday. On
        // a Friday before 05:00 neither branch runs and the stored value is kept.
        String priceUpdate = pref.getString("priceUpdate", "");

        UserName = pref.getString("UserName", "");
        Password = pref.getString("Password", "");

        // Offer a price list update once per Friday (UTC, from 05:00)
        if (dayofweek == Calendar.FRIDAY && hour >= 5) {
            if (!priceUpdate.equals("Yes")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Update Price");
                alert.setMessage("Its Friday Today! Do you want to Update Price List?");
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        getRapData();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
                // Marked Yes whether or not the user accepts, so reopening the fragment later that
                // Friday does not ask again.
                priceUpdate = "Yes";
            }
        } else if (dayofweek != Calendar.FRIDAY) {
            priceUpdate = "No";
        }

        // Written back on every view creation so the next start sees the updated flag.
        prefEdit = pref.edit();
        prefEdit.putString("priceUpdate", priceUpdate);
        prefEdit.apply();

        DiffValue = view.findViewById(R.id.DiffValue);
        CostValue = view.findViewById(R.id.CostValue);
        PlanAValue = view.findViewById(R.id.PlanAValue);
        mAdView = view.findViewById(R.id.HomeadView);

        // Digit buttons are found by the resource names btn_0 to btn_9, and their labels are the
        // digits onClick appends.
        for (int i = 0; i < 10; i++) {
            Button btn = view.findViewById(getResources().getIdentifier("btn_" + i, "id", getActivity().getPackageName()));
            btn.setOnClickListener(this);
        }
        DiscX = view.findViewById(R.id.btn_Disc_X1);
        Less1X = view.findViewById(R.id.btn_Less1_X1);
        Less2X = view.findViewById(R.id.btn_Less2_X1);
        Back = view.findViewById(R.id.btn_back);
        PointButton = view.findViewById(R.id.btn_point);
        // onClick treats the label < as backspace, so this text must stay in step with that
        // comparison.
        Back.setText("<");
        RecutButton = view.findViewById(R.id.btn_Recut);
        ClearButton = view.findViewById(R.id.btn_clear);

        RecutButton.setOnClickListener(RecutClicked);
        ClearButton.setOnClickListener(this);
        Back.setOnClickListener(this);
        PointButton.setOnClickListener(this);
        Less1X.setOnClickListener(LessXclicked);
        Less2X.setOnClickListener(LessXclicked);

        CaratsLayout = view.findViewById(R.id.CaratsLayout);
        PriceLayout = view.findViewById(R.id.PriceLayout);
        DiscValueLayout = view.findViewById(R.id.DiscValLayout);
        RecutLayout = view.findViewById(R.id.RecutLayout);

        // The carats field is the keypad target until the user touches another field.
        Clickedtextbox = view.findViewById(R.id.CaratsTextField);

        CaratsTextfield = view.findViewById(R.id.CaratsTextField);
        ListingTextfield = view.findViewById(R.id.ListingTextField);
        PriceTextfield = view.findViewById(R.id.PriceTextField);
        DiscValueTextfield = view.findViewById(R.id.DiscValTextField);
        NetValueTextfield = view.findViewById(R.id.NetValTextField);
        DiscTextField = view.findViewById(R.id.DiscTextField);
        Less1TextField = view.findViewById(R.id.Less1TextField);
        Less2TextField = view.findViewById(R.id.Less2TextField);

        discountWheel = view.findViewById(R.id.discwheel);
        less1Wheel = view.findViewById(R.id.less1wheel);
        less2Wheel = view.findViewById(R.id.less2wheel);
        shapeWheel = view.findViewById(R.id.shapewheel);
        colorWheel = view.findViewById(R.id.colorwheel);
        clarityWheel = view.findViewById(R.id.claritywheel);


        wheelSelected = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {

                switch (picker.getId()) {
                    case R.id.shapewheel:
                        String shape = String.valueOf(data);
                        // Any value other than BR is treated as Pear.
                        if (shape.equals("BR")) {
                            Shape = "Round";
                            ShapeShort = "BR";
                        } else {
                            Shape = "Pear";
                            ShapeShort = "PS";
                        }
                        // Shape, colour and clarity changes need a new list lookup, so they call
                        // calculateValue rather than calculateNetValue.
                        calculateValue();
                        break;

                    case R.id.colorwheel:
                        Color = String.valueOf(data);
                        calculateValue();
                        break;

                    case R.id.claritywheel:
                        Clarity = String.valueOf(data);
                        calculateValue();
                        break;

                    case R.id.discwheel:
                        Disc = String.valueOf(data);
                        // Drops the trailing percent sign before parsing, so an entry of -30%
                        // gives -30.0 and -62.5% gives -62.5. Disc then holds the wheel position
                        // as text.
                        Disc = Disc.substring(0, Disc.length() - 1);
                        DiscountPerc = Double.parseDouble(Disc);
                        Disc = String.valueOf(position);
                        // The list price does not change with the discount, so only the net chain
                        // is recomputed.
                        calculateNetValue();
                        break;

                    case R.id.less1wheel:
                        L1 = String.valueOf(data);
                        L1 = L1.substring(0, L1.length() - 1);
                        Less1Perc = Double.parseDouble(L1);
                        L1 = String.valueOf(position);
                        calculateNetValue();
                        break;

                    case R.id.less2wheel:
                        L2 = String.valueOf(data);
                        L2 = L2.substring(0, L2.length() - 1);
                        Less2Perc = Double.parseDouble(L2);
                        L2 = String.valueOf(position);
                        calculateNetValue();
                        break;
                }

            }
        };

        shapeWheel.setOnItemSelectedListener(wheelSelected);
        colorWheel.setOnItemSelectedListener(wheelSelected);
        clarityWheel.setOnItemSelectedListener(wheelSelected);
        discountWheel.setOnItemSelectedListener(wheelSelected);
        less1Wheel.setOnItemSelectedListener(wheelSelected);
        less2Wheel.setOnItemSelectedListener(wheelSelected);

        // 199 whole-step entries from -99% to 99%; position 69 holds -30%.
        for (int i = -99; i <= 99; i++) {
            discdata.add(i + "%");
        }

        // Seven entries, 0% to 6%, for each less wheel.
        for (int i = 0; i <= 6; i++) {
            less1data.add(i + "%");
            less2data.add(i + "%");
        }

        discountWheel.setData(discdata);
        less1Wheel.setData(less1data);
        less2Wheel.setData(less2data);

        // Position 69 shows -30%, the same as the starting DiscountPerc, so the wheel and the
        // fields agree before any scroll.
        discountWheel.setSelectedItemPosition(69);
        less1Wheel.setSelectedItemPosition(0);
        less2Wheel.setSelectedItemPosition(0);

        // Toggles the discount wheel between whole and half steps and keeps the selection near the
        // current discount.
        DiscX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discdata.clear();
                int index = discountWheel.getCurrentItemPosition();
                if (DiscX.getText().equals("X1")) {
                    DiscX.setText("X0.5");
                    // Double addition gives entries such as -99.0% and -98.5%; 0.5 is exact in
                    // binary, so the steps do not drift.
                    for (double i = -99; i <= 99; i = i + 0.5) {
                        discdata.add(i + "%");
                    }

                    discountWheel.setData(discdata);
                    // The half-step list runs from -99 to 99 in 0.5 steps, so it has 397 entries
                    // (indices 0 to 396). The index comes from the shown percentage, rounded down
                    // to a half step, because an exact discount inserted by a price entry shifts
                    // the positions after it. For example, -30% becomes 138 (-30.0%) and -62.5%
                    // becomes 73. The clamps keep the index inside the list.
                    index = (int) Math.floor(DiscountPerc * 2) + 198;
                    if (index > 396) {
                        index = 396;
                    } else if (index < 0) {
                        index = 0;
                    }
                } else if (DiscX.getText().equals("X0.5")) {
                    DiscX.setText("X1");
                    for (int i = -99; i <= 99; i++) {
                        discdata.add(i + "%");
                    }

                    discountWheel.setData(discdata);
                    // Halving maps a half-step index to the whole step at or below it: index 138
                    // (-30.0%) gives 69 (-30%), and index 73 (-62.5%) gives 36 (-63%).
                    index = index / 2;
                }
                discountWheel.setSelectedItemPosition(index);

                // DiscountPerc is set from the entry now shown, so a derived discount snaps to the
                // wheel: in half steps, -30.37 becomes index 137, which is -30.5.
                String perc = discdata.get(index);
                perc = perc.substring(0, perc.length() - 1);
                DiscountPerc = Double.parseDouble(perc);

                calculateNetValue();
            }
        });

        // Makes the touched field the keypad target, highlights its layout and empties it for new
        // input. Returning true consumes the touch, so the field's own touch handling does not
        // run.
        View.OnTouchListener TouchClickedBox = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                Clickedtextbox = (EditText) view;

                // Only carats, value and price are editable. The other fields still become the
                // target when touched, but onClick has no branch for them, so keypad presses are
                // ignored while one of them is selected.
                if (Clickedtextbox.getId() == CaratsTextfield.getId()) {
                    DiscValueLayout.setBackgroundResource(R.drawable.linearborder);
                    PriceLayout.setBackgroundResource(R.drawable.linearborder);
                    CaratsLayout.setBackgroundResource(R.drawable.clickedlinearborder);
                    Clickedtextbox.setText("");
                } else if (Clickedtextbox.getId() == DiscValueTextfield.getId()) {
                    DiscValueLayout.setBackgroundResource(R.drawable.clickedlinearborder);
                    PriceLayout.setBackgroundResource(R.drawable.linearborder);
                    CaratsLayout.setBackgroundResource(R.drawable.linearborder);
                    Clickedtextbox.setText("");
                } else if (Clickedtextbox.getId() == PriceTextfield.getId()) {
                    PriceLayout.setBackgroundResource(R.drawable.clickedlinearborder);
                    DiscValueLayout.setBackgroundResource(R.drawable.linearborder);
                    CaratsLayout.setBackgroundResource(R.drawable.linearborder);
                    Clickedtextbox.setText("");
                }

                return true;
            }
        };


        CaratsTextfield.setOnTouchListener(TouchClickedBox);
        ListingTextfield.setOnTouchListener(TouchClickedBox);
        PriceTextfield.setOnTouchListener(TouchClickedBox);
        DiscValueTextfield.setOnTouchListener(TouchClickedBox);
        NetValueTextfield.setOnTouchListener(TouchClickedBox);
        DiscTextField.setOnTouchListener(TouchClickedBox);
        Less1TextField.setOnTouchListener(TouchClickedBox);
        Less2TextField.setOnTouchListener(TouchClickedBox);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a list saved while the fragment was paused is picked up. If
        // parsing fails, the previous jsonArr stays in place.
        pref = getActivity().getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        String priceListJson = pref.getString("PriceList", "");

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (!priceListJson.equals("")) {
            try {
                jsonArr = new JSONArray(priceListJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("No Pricelist in the device");
            alert.setMessage("Please Get the Price using Settings window");
            alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * Toggles one less wheel between whole and half steps, mapping the index so the selection
     * stays at the same percentage or the next lower one.
     */
    View.OnClickListener LessXclicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index;

            switch (view.getId()) {
                case R.id.btn_Less1_X1:
                    index = less1Wheel.getCurrentItemPosition();
                    if (Less1X.getText().equals("X1")) {
                        Less1X.setText("X0.5");
                        // Doubling keeps the same percentage in the 13-entry half-step list, whose
                        // last index is 12: 3% at index 3 becomes 3.0% at index 6.
                        index = index * 2;
                        index = index > 12 ? 12 : index;
                        less1data = GetLessXData("X0.5");
                    } else if (Less1X.getText().equals("X0.5")) {
                        Less1X.setText("X1");
                        // Halving rounds a half step down: 2.5% at index 5 becomes 2% at index 2.
                        index = index / 2;
                        less1data = GetLessXData("X1");
                    }
                    less1Wheel.setData(less1data);
                    less1Wheel.setSelectedItemPosition(index);

                    // Less1Perc is read from the entry now selected, so the value and the wheel
                    // match.
                    String perc = less1data.get(index);
                    perc = perc.substring(0, perc.length() - 1);
                    Less1Perc = Double.parseDouble(perc);

                    calculateNetValue();
                    break;

                case R.id.btn_Less2_X1:
                    index = less2Wheel.getCurrentItemPosition();
                    if (Less2X.getText().equals("X1")) {
                        Less2X.setText("X0.5");
                        index = index * 2;
                        index = index > 12 ? 12 : index;
                        less2data = GetLessXData("X0.5");
                    } else if (Less2X.getText().equals("X0.5")) {
                        Less2X.setText("X1");
                        index = index / 2;
                        less2data = GetLessXData("X1");
                    }
                    less2Wheel.setData(less2data);
                    less2Wheel.setSelectedItemPosition(index);

                    // Same read-back as for the first less wheel.
                    String perc1 = less2data.get(index);
                    perc1 = perc1.substring(0, perc1.length() - 1);
                    Less2Perc = Double.parseDouble(perc1);

                    calculateNetValue();
                    break;
            }
        }
    };

    /**
     * Starts a second calculation for comparison. A present discounted value becomes the plan A
     * value and shows the recut panel; then every input and result field is emptied and the carats
     * field becomes the target again. Wheel selections, ListingPrice and DiscountPerc are kept.
     */
    View.OnClickListener RecutClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!DiscValueTextfield.getText().toString().equals("")) {
                RecutLayout.setVisibility(View.VISIBLE);
                PlanAValue.setText(DiscValueTextfield.getText().toString());
            }
            CaratsTextfield.setText("");
            ListingTextfield.setText("");
            PriceTextfield.setText("");
            DiscValueTextfield.setText("");
            NetValueTextfield.setText("");
            DiscTextField.setText("");
            Less1TextField.setText("");
            Less2TextField.setText("");

            Clickedtextbox = getView().findViewById(R.id.CaratsTextField);
            CaratsLayout.setBackgroundResource(R.drawable.clickedlinearborder);
            DiscValueLayout.setBackgroundResource(R.drawable.linearborder);
            PriceLayout.setBackgroundResource(R.drawable.linearborder);
            CostValue.setText("");
            DiffValue.setText("");
        }
    };

    @Override
    public void onClick(View view) {
        // Cts is the target field's text and NumberText is the pressed button's label: a digit, a
        // point, < or Clear.
        String Cts = Clickedtextbox.getText().toString().trim();
        String NumberText = ((Button) view).getText().toString().trim();

        if (Clickedtextbox.getId() == CaratsTextfield.getId()) {
            if (NumberText.equals("<")) {
                if (!Cts.equals("")) {
                    Cts = Cts.substring(0, Cts.length() - 1);
                }
            } else if (NumberText.equals("Clear")) {
                clearall();
                return;
            } else {
                double checkCts = 0;
                // A weight that already has two decimals starts over with the next key, so 1.25
                // followed by 3 gives 3. With fewer decimals, a second point is ignored.
                if (Cts.contains(".")) {
                    String[] strArr = Cts.split("\\.");
                    if (strArr.length > 1 && strArr[1].length() == 2) {
                        Cts = "";
                    } else if (NumberText.equals(".")) {
                        return;
                    }
                }

                // A point on an empty field is checked as 0., since the bare text would not parse.
                if (Cts.equals("") && NumberText.equals(".")) {
                    checkCts = Double.parseDouble("0" + NumberText);
                } else {
                    checkCts = Double.parseDouble(Cts + NumberText);
                }
                // The new weight must stay below 100, and the text before the key must be under
                // five characters: 99 then 5 is refused, while 12.3 then 4 gives 12.34.
                if (checkCts < 100 && Cts.length() < 5) {
                    Cts += NumberText;
                }
            }

            CaratsTextfield.setText(Cts);
            if (!Cts.equals("")) {
                // A lone point stays in the field as typed but is parsed as 0., giving 0.0 carats.
                if (Cts.equals(".")) {
                    Cts = "0" + Cts;
                }

                Carats = Double.parseDouble(Cts);
                CalcCarat = Carats;

                // Only the lookup weight is capped: at 7.2 carats the row for 5 carats supplies
                // the list price, while totals still use 7.2 through CalcCarat.
                if (Carats > 5) {
                    Carats = 5;
                }
                calculateValue();
            } else {
                // An empty weight leaves nothing to compute, so every derived field is blanked.
                ListingTextfield.setText("");
                PriceTextfield.setText("");
                DiscValueTextfield.setText("");
                NetValueTextfield.setText("");

                DiscTextField.setText("");
                Less1TextField.setText("");
                Less2TextField.setText("");
            }
        } else if (Clickedtextbox.getId() == DiscValueTextfield.getId()) {
            PerformCalculation(NumberText, "DiscountVal", Cts);
        } else if (Clickedtextbox.getId() == PriceTextfield.getId()) {
            PerformCalculation(NumberText, "Price", Cts);
        }
    }

    /**
     * Applies the key to the value or price field, derives the discount by comparing the amount
     * with the list amount, and fills in the other amounts. A TextField of DiscountVal means the
     * total value field; any other value means the price-per-carat field.
     */
    public void PerformCalculation(String NumberText, String TextField, String Cts) {

        double getListPrice = 0;
        int index = 0;

        if (NumberText.equals("<")) {
            if (!Cts.equals("")) {
                Cts = Cts.substring(0, Cts.length() - 1);
            }
        } else if (NumberText.equals("Clear")) {
            clearall();
            return;
        } else {
            // Only whole amounts under nine characters are taken, so the point key is ignored
            // here.
            if (Cts.length() < 9 && !NumberText.equals(".")) {
                Cts += NumberText;
            }
        }

        EditText EditText;
        if (TextField.equals("DiscountVal")) {
            EditText = DiscValueTextfield;
            // A total value is compared against the list total for the typed weight; a price per
            // carat is compared against the list price per carat.
            getListPrice = CalcCarat * ListingPrice;
        } else {
            EditText = PriceTextfield;
            getListPrice = ListingPrice;
        }
        EditText.setText(Cts);

        // Commas from an earlier formatted result are removed before parsing.
        String Amtstring = EditText.getText().toString().replaceAll(",", "");
        // Needs a weight and a matched list price, since a zero list price would make the
        // percentage below divide by zero.
        if (!Amtstring.equals("") && !CaratsTextfield.getText().toString().equals("") && getListPrice != 0) {
            double RetrievedPrice = Double.parseDouble(Amtstring);

            // For example, a list price of 10,000 and an entered price of 7,000 give 70 - 100 =
            // -30.
            double DiscPercentage = ((RetrievedPrice / getListPrice) * 100) - 100;
            // Rounding to two decimals goes through text with US symbols, so the result parses
            // with a point: -30.3703 becomes -30.37.
            DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            double RoundOff = Double.parseDouble(df.format(DiscPercentage));
            DiscountPerc = RoundOff;
            discdata.clear();
            DiscX.setText("X1");

            // Insert the exact discount into the wheel data beside its whole-number neighbour
            if (Math.floor(DiscountPerc) < -99) {
                // A discount below -99% goes first, at position 0, and index starts the loop at 1.
                discdata.add(DiscountPerc + "%");
                index = 0;
                discountWheel.setSelectedItemPosition(index);
                index++;
            }


            // After whole step i is added, index equals i + 100, which is where the exact entry
            // lands. For -30.37 the floor is -31 at position 68, so -30.37% sits at 69 and every
            // later entry moves up one. An exact whole discount such as -30 adds -30.0% right
            // after -30%.
            for (int i = -99; i <= 99; i++) {
                discdata.add(i + "%");
                index++;
                if (Math.floor(DiscountPerc) == i) {
                    discdata.add(DiscountPerc + "%");
                    discountWheel.setSelectedItemPosition(index);

                }
            }

            // A discount above 99% goes last; after the loop index is 199, which is that entry's
            // position.
            if (Math.floor(DiscountPerc) > 99) {
                discdata.add(DiscountPerc + "%");
                discountWheel.setSelectedItemPosition(index);
            }
            discountWheel.setData(discdata);

            // With a total value entered, the price per carat comes from the rounded percentage;
            // with a price entered, the total is price times CalcCarat. For a 1.5 carat stone
            // listed at 10,000, a value of 10,000 gives -33.33% and a price of 6,667.
            if (TextField.equals("DiscountVal")) {
                Value = Integer.parseInt(Amtstring);
                DiscountValue = Value;
                Price = (int) Math.round(ListingPrice * ((DiscountPerc + 100) / 100));
                PriceTextfield.setText(numberFormat.format(Price));
            } else {
                Price = Integer.parseInt(Amtstring);
                Value = (int) Math.round(Price * CalcCarat);
                DiscountValue = Value;
                DiscValueTextfield.setText(numberFormat.format(Value));
            }
            // The discount amount is the list total minus the discounted total: 15,000 - 10,000 =
            // 5,000 in that example.
            DiscountTextValue = (int) Math.round(ListingPrice * CalcCarat) - Value;
            DiscTextField.setText(numberFormat.format(DiscountTextValue));

            CalculateLessNetValue();
        }
    }

    /**
     * Scans the list in order for the first entry whose shape, colour and clarity match and whose
     * size range holds the lookup weight, then sets ListingPrice from it and runs the net chain.
     * If nothing matches, ListingPrice and the shown fields keep their earlier values.
     */
    public void calculateValue() {

        if (!CaratsTextfield.getText().toString().equals("")) {

            for (int i = 0; i < jsonArr.length(); i++) {

                try {
                    JSONObject jsonObject = jsonArr.getJSONObject(i);
                    if (jsonObject.getString("shape").equals(Shape.toLowerCase()) && jsonObject.getString("color").equals(Color.toLowerCase())) {
                        if (jsonObject.getString("clarity").equals(Clarity.toLowerCase())) {
                            double Min = jsonObject.getDouble("low_size");
                            double Max = jsonObject.getDouble("high_size");

                            // Both ends are inclusive, so when two ranges share a bound the entry
                            // earlier in the list wins.
                            if (Min <= Carats && Max >= Carats) {
                                ListingPrice = jsonObject.getInt("caratprice");
                                ListingTextfield.setText(numberFormat.format(ListingPrice));

                                calculateNetValue();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // An entry missing a key is skipped and the scan goes on.
                    e.printStackTrace();
                }
            }

        } else {
            ListingTextfield.setText("");
            PriceTextfield.setText("");
            DiscValueTextfield.setText("");
            NetValueTextfield.setText("");
        }
    }

    /**
     * Derives price per carat, total and discount amount from ListingPrice, DiscountPerc and
     * CalcCarat, then applies the less percentages. With a list price of 10,000, -30% and 1.5
     * carats, Price is 7,000, Value is 10,500 and the discount amount is 15,000 - 10,500 = 4,500.
     */
    public void calculateNetValue() {
        if (ListingPrice != 0) {
            Price = (int) Math.round(ListingPrice * ((DiscountPerc + 100) / 100));
            PriceTextfield.setText(numberFormat.format(Price));

            Value = (int) Math.round(Price * CalcCarat);
            DiscountValue = Value;
            DiscValueTextfield.setText(numberFormat.format(Value));

            DiscountTextValue = (int) Math.round(ListingPrice * CalcCarat) - Value;
            DiscTextField.setText(numberFormat.format(DiscountTextValue));

            CalculateLessNetValue();
        }
    }

    /**
     * Subtracts the two less percentages one after the other, the second from what the first
     * leaves, and overwrites Value with the net. Callers set Value just before calling, since a
     * second call would take the deductions again. From 10,500 with 2% and 1%, 210 leaves 10,290,
     * then 103 leaves 10,187.
     */
    public void CalculateLessNetValue() {

        int Less1Value = (int) Math.round(Value * (Less1Perc / 100));
        Less1TextField.setText(numberFormat.format(Less1Value));
        Value = Value - Less1Value;

        int Less2Value = (int) Math.round(Value * (Less2Perc / 100));
        Less2TextField.setText(numberFormat.format(Less2Value));
        Value = Value - Less2Value;

        NetValueTextfield.setText(numberFormat.format(Value));

        // When a plan A value is captured, shows this calculation's discounted total minus plan A,
        // in blue above zero and red otherwise. The discounted total is read from its field, so it
        // is the amount before the less deductions.
        if (RecutLayout.getVisibility() == View.VISIBLE) {
            int CapturedValue = Integer.parseInt(DiscValueTextfield.getText().toString().replaceAll(",", ""));
            int PlanAVal = Integer.parseInt(PlanAValue.getText().toString().replaceAll(",", ""));
            int Cost = CapturedValue - PlanAVal;

            DiffValue.setText(numberFormat.format(Cost));
            if (Cost > 0) {
                DiffValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            } else {
                DiffValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            }
            if (!ListingTextfield.getText().toString().equals("")) {
                // Expresses plan A as a discount on the current list price per carat at the
                // current weight: plan A of 10,500 at 1.2 carats against a list price of 10,000
                // gives 8,750 per carat and -12.50.
                double RetrievedPrice = Double.parseDouble(PlanAValue.getText().toString().replaceAll(",", ""));
                double getListPrice = ListingPrice;
                double DiscPercentage = ((RetrievedPrice / CalcCarat) / getListPrice * 100) - 100;
                CostValue.setText(String.format("%.2f", DiscPercentage));
            }
        }
    }

    /**
     * Returns every wheel, button label, static selection, field and numeric default to its
     * starting state, hides the recut panel and makes the carats field the keypad target. Wheel
     * position 69 and DiscountPerc of -30 are reset together so they match again.
     */
    public void clearall() {
        discdata.clear();
        less1data.clear();
        less2data.clear();

        for (int i = -99; i <= 99; i++) {
            discdata.add(i + "%");
        }

        for (int i = 0; i <= 6; i++) {
            less1data.add(i + "%");
            less2data.add(i + "%");
        }

        DiscX.setText("X1");
        Less1X.setText("X1");
        Less2X.setText("X1");

        discountWheel.setData(discdata);
        less1Wheel.setData(less1data);
        less2Wheel.setData(less2data);

        discountWheel.setSelectedItemPosition(69);
        less1Wheel.setSelectedItemPosition(0);
        less2Wheel.setSelectedItemPosition(0);

        shapeWheel.setSelectedItemPosition(0);
        colorWheel.setSelectedItemPosition(0);
        clarityWheel.setSelectedItemPosition(0);

        Shape = "Round";
        ShapeShort = "BR";
        Color = "D";
        Clarity = "IF";

        CaratsTextfield.setText("");
        ListingTextfield.setText("");
        PriceTextfield.setText("");
        DiscValueTextfield.setText("");
        NetValueTextfield.setText("");
        DiscTextField.setText("");
        Less1TextField.setText("");
        Less2TextField.setText("");
        PlanAValue.setText("");
        CostValue.setText("");
        DiffValue.setText("");
        RecutLayout.setVisibility(View.INVISIBLE);

        Clickedtextbox = getView().findViewById(R.id.CaratsTextField);
        CaratsLayout.setBackgroundResource(R.drawable.clickedlinearborder);
        DiscValueLayout.setBackgroundResource(R.drawable.linearborder);
        PriceLayout.setBackgroundResource(R.drawable.linearborder);

        Carats = 1;
        ListingPrice = 0;
        DiscountPerc = -30;
        Less1Perc = 0;
        Less2Perc = 0;
    }

    /**
     * Builds a new list on each call: X0.5 gives 13 entries from 0.0% to 6.0%, X1 gives 7 entries
     * from 0% to 6%, and any other text gives an empty list.
     */
    public List<String> GetLessXData(String Value) {
        List<String> list = new ArrayList<>();
        if (Value.equals("X0.5")) {
            for (double i = 0; i <= 6; i = i + 0.5) {
                list.add(i + "%");
            }
        } else if (Value.equals("X1")) {
            for (int i = 0; i <= 6; i++) {
                list.add(i + "%");
            }
        }
        return list;
    }

    /**
     * Runs only when both stored credentials are non-empty. The fetched list is saved under
     * PriceList and replaces jsonArr, but shown amounts are not recomputed until the next lookup.
     */
    public void getRapData() {

        if (!UserName.equals("") && !Password.equals("")) {

            // Fetches the price sheet off the main thread. responseMsg is written in the
            // background and then read in onPostExecute, and an empty message is treated as
            // success. A failed call sets it to "Error", so the saved list is kept.
            class getData extends AsyncTask<Void, Void, JSONArray> {

                ProgressDialog progressDialog = new ProgressDialog(getActivity());

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog made in the field initialiser is replaced here by the one
                    // actually shown, and onPostExecute dismisses this one.
                    progressDialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
                }

                @Override
                protected JSONArray doInBackground(Void... voids) {
                    JSONArray jsonArray = new JSONArray();
                    try {
                        JSONObject data = GloabalApplication.LoadPriceSheet(UserName, Password, urlString);
                        // The reply is read as response.header.error_message and, when that is
                        // empty, as response.body.price.
                        JSONObject header = data.getJSONObject("response").getJSONObject("header");
                        responseMsg = header.getString("error_message");

                        if (responseMsg.equals("")) {
                            JSONObject body = data.getJSONObject("response").getJSONObject("body");
                            return body.getJSONArray("price");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        responseMsg = "Error";
                    }
                    return jsonArray;
                }

                @Override
                protected void onPostExecute(JSONArray jsonArray) {
                    progressDialog.dismiss();
                    if (responseMsg.equals("")) {
                        jsonArr = jsonArray;
                        prefEdit = pref.edit();
                        prefEdit.putString("PriceList", jsonArr.toString());
                        prefEdit.apply();
                    } else if (responseMsg.equals("Authentication Failed.")) {
                        Toast.makeText(getActivity(), "Username or Password Incorrect", Toast.LENGTH_LONG).show();
                    } else if (responseMsg.equals("Invalid format")) {
                        Toast.makeText(getActivity(), "Unable to get Price. Try again later", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Unable to get Price. Please contact Administrator", Toast.LENGTH_LONG).show();
                    }
                }
            }

            new getData().execute();
        } else {
            Toast.makeText(getActivity(), "Enter Rapnet Credantials from Settings Window", Toast.LENGTH_LONG).show();
        }
    }
}
