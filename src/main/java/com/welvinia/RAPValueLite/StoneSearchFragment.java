/*
 * Builds a stone search form from checkbox groups and carat and packet text fields, sends the
 * chosen filters to the server, and passes the results on to the inventory screen. onViewCreated
 * binds the views and registers this fragment as the listener on every checkbox in the nine
 * groups. onCheckedChanged then keeps one list of selected values per group in step with the
 * boxes. The search button runs getStones, whose background task joins each list with commas into
 * the request. On a success reply it stores the returned array in shared preferences under
 * DisplayData, then starts InventoryActivity; the reset button empties the lists and unchecks
 * every box.
 */
package com.welvinia.RAPValueLite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoneSearchFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Opened on the AppData file in onViewCreated; onPostExecute writes the result array here
     * under DisplayData.
     */
    SharedPreferences pref;
    SharedPreferences.Editor prefEdit;
    public static final String PrefName = "AppData";
    ScrollView mainScrollView;
    LinearLayout ShapeView, ColorView, ClarityView, CutView, PolView, SymView, FlourView, LabView, LocationView;
    /**
     * Selected values, one list per checkbox group. onCheckedChanged adds a value on check and
     * removes it on uncheck, and the listener fires only on a real state change, so a value
     * normally appears once. getStones sends each list as a comma-joined string.
     */
    List<String> Shape = new ArrayList<>();
    List<String> Color = new ArrayList<>();
    List<String> Clarity = new ArrayList<>();
    List<String> Cut = new ArrayList<>();
    List<String> Polish = new ArrayList<>();
    List<String> Symmetry = new ArrayList<>();
    List<String> Flour = new ArrayList<>();
    List<String> Lab = new ArrayList<>();
    List<String> Location = new ArrayList<>();

    EditText txtFromCts, txtToCts, txtPktNo;

    Button btnSearch, btnReset;

    String frmCts = "", toCts = "";

    /**
     * Codes that the single "other" shape checkbox stands for: checking it appends all eleven to
     * Shape, and unchecking removes every occurrence of each.
     */
    List<String> OtherShapes = Arrays.asList("LR", "FN", "CR", "OM", "OR", "RMB", "B", "CC", "BU", "CX", "BL");

    /**
     * Maps cut, polish and symmetry labels to the codes the request carries. It is filled at the
     * end of onViewCreated, before the user can click anything.
     */
    JSONObject GradeCodes = new JSONObject();


    private StoneSearchFragment stSearchFrag = this;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_stonesearch, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pref = getActivity().getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        mainScrollView = view.findViewById(R.id.VerticalScrollView);

        ShapeView = view.findViewById(R.id.rgShape);
        ColorView = view.findViewById(R.id.rgColor);
        ClarityView = view.findViewById(R.id.rgClaity);
        CutView = view.findViewById(R.id.rgCut);
        SymView = view.findViewById(R.id.rgSym);
        PolView = view.findViewById(R.id.rgPol);
        FlourView = view.findViewById(R.id.rgFlour);
        LabView = view.findViewById(R.id.rgLab);
        LocationView = view.findViewById(R.id.rgLocation);

        txtFromCts = view.findViewById(R.id.txtStoneSearchFromCts);
        txtToCts = view.findViewById(R.id.txtStoneSearchToCts);
        txtPktNo = view.findViewById(R.id.txtStoneSearchPacketNo);

        btnSearch = view.findViewById(R.id.btn_StoneSearch_Search);
        btnReset = view.findViewById(R.id.btn_StoneSerch_Reset);
        btnSearch.setOnClickListener(this);
        btnReset.setOnClickListener(this);

        // Each child is cast to CheckBox, so every direct child of these nine layouts must be a
        // CheckBox or a ClassCastException is thrown.
        for (int i = 0; i < ShapeView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) ShapeView.getChildAt(i);
            btn.setOnCheckedChangeListener(this);
        }
        for (int i = 0; i < ColorView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) ColorView.getChildAt(i);
            btn.setOnCheckedChangeListener(this);
        }
        for (int i = 0; i < ClarityView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) ClarityView.getChildAt(i);
            btn.setOnCheckedChangeListener(this);
        }
        for (int i = 0; i < CutView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) CutView.getChildAt(i);
            btn.setOnCheckedChangeListener(this);
        }
        for (int i = 0; i < SymView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) SymView.getChildAt(i);
            btn.setOnCheckedChangeListener(this);
        }
        for (int i = 0; i < PolView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) PolView.getChildAt(i);
            btn.setOnCheckedChangeListener(this);
        }
        for (int i = 0; i < FlourView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) FlourView.getChildAt(i);
            btn.setOnCheckedChangeListener(this);
        }
        for (int i = 0; i < LabView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) LabView.getChildAt(i);
            btn.setOnCheckedChangeListener(this);
        }
        for (int i = 0; i < LocationView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) LocationView.getChildAt(i);
            btn.setOnCheckedChangeListener(this);
        }

        try {
            // For example, a cut box labelled Very Good looks up VG, so checking it adds VG to
            // Cut.
            GradeCodes.put("Ideal", "ID");
            GradeCodes.put("Excellent", "EX");
            GradeCodes.put("Very Good", "VG");
            GradeCodes.put("Good", "GD");
            GradeCodes.put("Fair", "FR");
            GradeCodes.put("Poor", "PR");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CheckBox btn = (CheckBox) buttonView;
        // The group is found from the parent layout's id, so a checkbox must sit directly inside
        // one of the nine layouts to be counted.
        int parentID = ((LinearLayout) btn.getParent()).getId();
        if (ShapeView.getId() == parentID) {
            // Shape values come from the resource entry name, not the label: the first three
            // characters are dropped and the rest is lowercased, so an entry named abcRound gives
            // round. The same string picks the background, round when unchecked and roundcolored
            // when checked, so both drawables must exist for every shape box.
            String resourceID = btn.getResources().getResourceEntryName(btn.getId());
            resourceID = resourceID.substring(3).toLowerCase();
            int resID;
            if (btn.isChecked()) {
                resID = getResources().getIdentifier(resourceID + "colored", "drawable", getActivity().getPackageName());
                if (resourceID.equals("other")) {
                    Shape.addAll(OtherShapes);
                } else {
                    Shape.add(resourceID);
                }
            } else {
                resID = getResources().getIdentifier(resourceID, "drawable", getActivity().getPackageName());
                if (resourceID.equals("other")) {
                    Shape.removeAll(OtherShapes);
                } else {
                    Shape.remove(resourceID);
                }
            }
            btn.setBackground(getResources().getDrawable(resID));
        }

        // Colour, clarity, lab and location use the visible label text itself as the value.
        if (ColorView.getId() == parentID) {
            if (btn.isChecked()) {
                Color.add(btn.getText().toString());
            } else {
                Color.remove(btn.getText().toString());
            }
        }
        if (ClarityView.getId() == parentID) {
            if (btn.isChecked()) {
                Clarity.add(btn.getText().toString());
            } else {
                Clarity.remove(btn.getText().toString());
            }
        }

        if (CutView.getId() == parentID) {
            try {
                // Cut, polish and symmetry labels all go through the same GradeCodes lookup. A
                // label that is not a key throws JSONException here, so that click is logged and
                // never reaches the list.
                String val = GradeCodes.getString(btn.getText().toString());
                if (btn.isChecked()) {
                    Cut.add(val);
                } else {
                    Cut.remove(val);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (PolView.getId() == parentID) {
            try {
                String val = GradeCodes.getString(btn.getText().toString());
                if (btn.isChecked()) {
                    Polish.add(val);
                } else {
                    Polish.remove(val);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (SymView.getId() == parentID) {
            try {
                String val = GradeCodes.getString(btn.getText().toString());
                if (btn.isChecked()) {
                    Symmetry.add(val);
                } else {
                    Symmetry.remove(val);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Fluorescence values are derived from the entry name the same way as shapes, but the
        // background is not swapped.
        if (FlourView.getId() == parentID) {
            String resourceID = btn.getResources().getResourceEntryName(btn.getId());
            resourceID = resourceID.substring(3).toLowerCase();
            if (btn.isChecked()) {
                Flour.add(resourceID);
            } else {
                Flour.remove(resourceID);
            }
        }
        if (LabView.getId() == parentID) {
            if (btn.isChecked()) {
                Lab.add(btn.getText().toString());
            } else {
                Lab.remove(btn.getText().toString());
            }
        }

        if (LocationView.getId() == parentID) {
            if (btn.isChecked()) {
                Location.add(btn.getText().toString());
            } else {
                Location.remove(btn.getText().toString());
            }
        }
    }

    /**
     * Runs the request on an AsyncTask. onPreExecute shows a modal progress dialog on the UI
     * thread, and doInBackground builds and posts the filters off it. onPostExecute then branches
     * on responseMessage, and every branch dismisses the dialog.
     */
    public void getStones() {
        class getData extends AsyncTask<Void, Void, JSONArray> {
            /**
             * Replaced in onPreExecute by the dialog that show returns; that one is what the
             * branches dismiss.
             */
            ProgressDialog ProgDialog = new ProgressDialog(getActivity());
            /**
             * Written in doInBackground and read in onPostExecute, an order AsyncTask guarantees.
             * It stays null if an exception is thrown before the header is read, and null falls
             * through to the last branch.
             */
            String responseMessage;
            JSONArray StoneData = new JSONArray();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgDialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
            }

            @Override
            protected JSONArray doInBackground(Void... voids) {
                // Starts empty so that every failure path still returns a non-null array.
                JSONArray retval = new JSONArray();
                JSONObject postData = new JSONObject();
                try {
                    postData.put("USER_NAME", "user@example.com");
                    postData.put("PASSWORD", "YOUR_PASSWORD");

                    postData.put("TO_CTS", txtToCts.getText());
                    postData.put("FROM_CTS", txtFromCts.getText());
                    // Each list is joined with commas: Color holding D and E becomes "D,E", and an
                    // empty list becomes an empty string.
                    postData.put("SHAPE", TextUtils.join(",", Shape));
                    postData.put("COLOR", TextUtils.join(",", Color));
                    postData.put("CLARITY", TextUtils.join(",", Clarity));
                    postData.put("CUT", TextUtils.join(",", Cut));
                    postData.put("POLISH", TextUtils.join(",", Polish));
                    postData.put("SYMM", TextUtils.join(",", Symmetry));
                    postData.put("FLS", TextUtils.join(",", Flour));
                    postData.put("LAB", TextUtils.join(",", Lab));
                    postData.put("LOCATION", TextUtils.join(",", Location));
                    postData.put("PACKET_NO", txtPktNo.getText());

                    JSONObject serverResponse = GloabalApplication.LoadStones(postData);


                    // The reply must nest response.headName.error_message and, on success,
                    // response.body.data. A missing key throws JSONException, which the catch
                    // below logs. If only body is missing after a success header, responseMessage
                    // is already "success" and the empty array is returned.
                    if (serverResponse != null) {
                        JSONObject headName = serverResponse.getJSONObject("response").getJSONObject("headName");
                        responseMessage = headName.getString("error_message");

                        if (responseMessage.equals("success")) {
                            JSONObject jObjBody = serverResponse.getJSONObject("response").getJSONObject("body");
                            retval = jObjBody.getJSONArray("data");
                        }
                    } else {
                        // An empty message matches none of the named cases, so onPostExecute shows
                        // the contact-administrator toast.
                        responseMessage = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return retval;
            }

            @Override
            protected void onPostExecute(JSONArray retval) {
                // The literal comes first so that a null message simply fails each test.
                if ("success".equals(responseMessage)) {
                    StoneData = retval;
                    // The array is saved as a JSON string under DisplayData before
                    // InventoryActivity starts. apply updates the in-memory preferences at once
                    // and writes to disk later.
                    prefEdit = pref.edit();
                    prefEdit.putString("DisplayData", StoneData.toString());
                    System.out.println(StoneData.toString());
                    prefEdit.apply();
                    ProgDialog.dismiss();
                    // Uses getContext, so the fragment must still be attached when the reply
                    // arrives.
                    Intent intent = new Intent(getContext(), InventoryActivity.class);
                    getContext().startActivity(intent);
                } else if ("No Data".equals(responseMessage)) {
                    Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_LONG).show();
                    ProgDialog.dismiss();
                } else if ("Invalid format".equals(responseMessage)) {
                    Toast.makeText(getActivity(), "Unable to get Stones. Try again later", Toast.LENGTH_LONG).show();
                    ProgDialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), "Unable to get Stones. Please contact Administrator", Toast.LENGTH_LONG).show();
                    ProgDialog.dismiss();
                }
            }
        }
        new getData().execute();
    }

    @Override
    public void onClick(View view) {
        Button btn = (Button) view;
        // Ids are compared rather than the view objects themselves, and a click from any other
        // button does nothing.
        if (btn.getId() == btnSearch.getId()) {
            getStones();
        } else if (btn.getId() == btnReset.getId()) {
            resetViews();
        }
    }

    public void resetViews() {
        // Scrolls back to the top so the form is shown from its first group.
        mainScrollView.fullScroll(ScrollView.FOCUS_UP);
        // The lists are cleared before the boxes are unchecked. Unchecking a checked box fires
        // onCheckedChanged, whose remove calls then find nothing, and for shape boxes that
        // callback also restores the plain drawable. Boxes that are already unchecked do not fire
        // the listener.
        Shape.clear();
        Color.clear();
        Clarity.clear();
        Cut.clear();
        Polish.clear();
        Symmetry.clear();
        Flour.clear();
        Lab.clear();
        Location.clear();

        for (int i = 0; i < ShapeView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) ShapeView.getChildAt(i);
            btn.setChecked(false);
        }
        for (int i = 0; i < ColorView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) ColorView.getChildAt(i);
            btn.setChecked(false);
        }
        for (int i = 0; i < ClarityView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) ClarityView.getChildAt(i);
            btn.setChecked(false);
        }
        for (int i = 0; i < CutView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) CutView.getChildAt(i);
            btn.setChecked(false);
        }
        for (int i = 0; i < SymView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) SymView.getChildAt(i);
            btn.setChecked(false);
        }
        for (int i = 0; i < PolView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) PolView.getChildAt(i);
            btn.setChecked(false);
        }
        for (int i = 0; i < FlourView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) FlourView.getChildAt(i);
            btn.setChecked(false);
        }
        for (int i = 0; i < LabView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) LabView.getChildAt(i);
            btn.setChecked(false);
        }
        for (int i = 0; i < LocationView.getChildCount(); i++) {
            CheckBox btn = (CheckBox) LocationView.getChildAt(i);
            btn.setChecked(false);
        }
    }
}
