/*
 * Lets the user enter a user name and password, optionally remember them, and download a price
 * list that is saved as JSON text under "PriceList" in the "AppData" preferences. The Update click
 * checks the fields, writes or clears the remembered credentials, and then calls getRapData. That
 * method runs an AsyncTask: onPreExecute shows the spinner and disables the controls,
 * doInBackground calls GloabalApplication.LoadPriceSheet and sets responseMsg, and onPostExecute
 * saves the list or shows an error, then re-enables the controls. The UserName, Password and
 * responseMsg fields are shared between the click handlers and that task. pref is set in
 * onViewCreated, so it must exist before any listener fires.
 */
package com.welvinia.RAPValueLite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {
    Button BtnUpdate, BtnClear ;
    EditText UserNameTextfield, PasswordTextfield;
    String UserName = "";
    String Password = "";
    /**
     * An empty value means the last request succeeded; doInBackground sets it and onPostExecute
     * reads it.
     */
    String responseMsg = "";
    CheckBox rememberMe;
    /**
     * Name of the preferences file; this class uses the keys UserName, Password, Remember ("Yes"
     * or "No") and PriceList.
     */
    public static final String PrefName = "AppData";

    ProgressBar LoadingIndicator;

    String urlString = "https://technet.rapaport.com/HTTP/JSON/Prices/GetPriceSheet.aspx";
    JSONArray jsonArr = new JSONArray();
    SharedPreferences pref;
    SharedPreferences.Editor prefEdit;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BtnUpdate =  view.findViewById(R.id.btnUpdate);
        BtnClear =   view.findViewById(R.id.btnClear);
        UserNameTextfield =  view.findViewById(R.id.txtUserName);
        PasswordTextfield =  view.findViewById(R.id.txtPassword);
        rememberMe =  view.findViewById(R.id.rememberMe);

        AdView mAdView = view.findViewById(R.id.SettingsadView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        BtnUpdate.setOnClickListener(UpdateClicked);
        BtnClear.setOnClickListener(ClearClicked);
        rememberMe.setOnClickListener(RememberCheckClicked);

        LoadingIndicator = view.findViewById(R.id.progressBar);
        LoadingIndicator.setVisibility(View.GONE);

        pref = getActivity().getSharedPreferences(PrefName, Context.MODE_PRIVATE);

        UserNameTextfield.setText(pref.getString("UserName", ""));
        PasswordTextfield.setText(pref.getString("Password", ""));
        // Only the exact string "Yes" checks the box; a missing key gives "", so the box stays
        // unchecked.
        if(pref.getString("Remember","").equals("Yes")){
            rememberMe.setChecked(true);
        }else{
            rememberMe.setChecked(false);
        }


        // Hides the soft keyboard whenever either text field loses focus.
        View.OnFocusChangeListener OnFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        };

        UserNameTextfield.setOnFocusChangeListener(OnFocusListener);
        PasswordTextfield.setOnFocusChangeListener(OnFocusListener);
    }



    View.OnClickListener UpdateClicked = new View.OnClickListener() {
        public void onClick(View view) {
            hideKeyboard(view);
            UserName = UserNameTextfield.getText().toString().trim();
            Password = PasswordTextfield.getText().toString().trim();

            // Both values are trimmed first, so a field holding only spaces counts as empty.
            if (UserName.equals("") || Password.equals("")) {
                Toast.makeText(getActivity(), "Username and Password filled must be filled", Toast.LENGTH_LONG).show();
                return;
            } else {

                // The fields are read and trimmed again here, which gives the same values as
                // UserName and Password.
                if(rememberMe.isChecked()) {
                    prefEdit = pref.edit();
                    prefEdit.putString("UserName", UserNameTextfield.getText().toString().trim());
                    prefEdit.putString("Password", PasswordTextfield.getText().toString().trim());
                    prefEdit.putString("Remember", "Yes");
                    prefEdit.apply();
                }else{
                    prefEdit = pref.edit();
                    prefEdit.putString("UserName", "");
                    prefEdit.putString("Password", "");
                    prefEdit.putString("Remember", "No");
                    prefEdit.apply();
                }

                // getRapData sends the UserName and Password values that were just set.
                getRapData();
            }
        }
    };

    View.OnClickListener ClearClicked = new View.OnClickListener() {
        public void onClick(View view) {
            UserNameTextfield.setText("");
            PasswordTextfield.setText("");
        }
    };

    View.OnClickListener RememberCheckClicked = new View.OnClickListener() {
        public void onClick(View view) {
           // Toggling the box saves whatever is typed right away, with no empty-field check,
           // unlike the Update path.
           if(((CheckBox)view).isChecked()) {
               prefEdit = pref.edit();
               prefEdit.putString("UserName", UserNameTextfield.getText().toString().trim());
               prefEdit.putString("Password", PasswordTextfield.getText().toString().trim());
               prefEdit.putString("Remember", "Yes");
               prefEdit.apply();
           }else{
               prefEdit = pref.edit();
               prefEdit.putString("UserName", "");
               prefEdit.putString("Password", "");
               prefEdit.putString("Remember", "No");
               prefEdit.apply();
           }
        }
    };

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Enables or disables all five inputs together; while a request runs, Update is disabled, so
     * no second request can start from this screen.
     */
    public void SetClickable(boolean b){
        BtnUpdate.setEnabled(b);
        BtnClear.setEnabled(b);
        UserNameTextfield.setEnabled(b);
        PasswordTextfield.setEnabled(b);
        rememberMe.setEnabled(b);
    }

    public void getRapData() {
        class getData extends AsyncTask<Void, Void, JSONArray> {

            // Kept from the start, as the user may have left this screen when the result comes.
            Context context = getActivity();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LoadingIndicator.setVisibility(View.VISIBLE);
                SetClickable(false);

            }

            @Override
            protected JSONArray doInBackground(Void... p1) {
                // Starts as an empty array, so every failure path returns an empty array rather
                // than null.
                JSONArray jsonArray = new JSONArray();

                try {
                    JSONObject jsonobj = GloabalApplication.LoadPriceSheet(UserName, Password, urlString);
                    if (jsonobj != null) {
                        // Reads response.header.error_message, where an empty string means
                        // success; getJSONObject or getString throws if a key is missing, and the
                        // catch below then sets "Error".
                        responseMsg = jsonobj.getJSONObject("response").getJSONObject("header").getString("error_message");
                        if (responseMsg.equals("")) {
                            // The body.price array is read only when the error message is empty.
                            jsonArray = jsonobj.getJSONObject("response").getJSONObject("body").getJSONArray("price");
                        }
                    } else {
                        responseMsg = "Error";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseMsg = "Error";
                }
                return jsonArray;
            }

            @Override
            protected void onPostExecute(JSONArray jsonArray) {
                if (responseMsg.equals("")) {
                    // On success, jsonArr is replaced, and its JSON text is stored under
                    // "PriceList", overwriting any earlier list.
                    jsonArr = jsonArray;

                    prefEdit = pref.edit();
                    prefEdit.putString("PriceList", jsonArr.toString());
                    prefEdit.apply();
                    Toast.makeText(context, "Price List Updated", Toast.LENGTH_LONG).show();

                } else {
                    // Server messages map to toasts: "Authentication Failed." shows the
                    // wrong-credentials text, "Invalid format" asks the user to try later, and
                    // anything else, including the local "Error", shows the contact-administrator
                    // text.
                    if (responseMsg.equals("Authentication Failed.")) {
                        Toast.makeText(context, "Username or Password Incorrect", Toast.LENGTH_LONG).show();
                    } else {
                        if( responseMsg.equals("Invalid format")) {
                            Toast.makeText(context, "Unable to get Price. Try again later", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(context, "Unable to get Price. Please contact Administrator", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                // Runs after every outcome, so the spinner is always hidden and the controls are
                // re-enabled.
                LoadingIndicator.setVisibility(View.GONE);
                SetClickable(true);
            }
        }

        // A new task instance is made on each call because an AsyncTask can execute only once.
        new getData().execute();
    }
}
