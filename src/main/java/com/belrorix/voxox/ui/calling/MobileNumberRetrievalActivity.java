/*
 * Collects the user's mobile number, with a country picker, and stores it in E.164 form. onCreate
 * prefills the field with any stored number, derives the selected country from that number (or
 * from settings when none is stored) and shows the country's flag. Tapping the flag opens
 * CountrySelectionActivity for result 1001. The result updates selectedCountry, clears the field
 * and redraws the flag. Saving, from the button or the keyboard's done/enter action, converts the
 * text using the selected country. When the conversion succeeds, the number is stored and the
 * screen closes; otherwise an error toast is shown.
 */
package com.belrorix.voxox.ui.calling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.ui.preferences.call.CountrySelectionActivity;

import app.ui.SessionManager2;
import app.util.AppLog;
import app.util.DialogHelper;
import app.util.PhoneNumbers;
import shared.core.app.util.KeyboardUtils;

public class MobileNumberRetrievalActivity extends AppCompatActivity {

    private static final String TAG = MobileNumberRetrievalActivity.class.getSimpleName();

    /**
     * Set when the country picker is launched and reset in onResume, so quick repeated taps on the
     * flag start only one picker.
     */
    private boolean countryPickerOpen;
    private ImageButton flagButton;
    /**
     * Country code used both for the flag drawable name and, upper-cased, when converting the
     * typed number. It is set in onCreate and replaced by the picker result.
     */
    private String selectedCountry;

    private final View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!countryPickerOpen) {
                countryPickerOpen = true;
                Intent intent = new Intent(MobileNumberRetrievalActivity.this, CountrySelectionActivity.class);
                intent.putExtra("TITLE", getString(R.string.info_country_code_lower));
                intent.putExtra("SELECTED_COUNTRY", selectedCountry);
                // Request code 1001 must match the check in onActivityResult, or the picked
                // country is ignored.
                startActivityForResult(intent, 1001);
            }
        }
    };

    private final TextView.OnEditorActionListener editorActionListener = (view, actionId, event) -> onEditorAction(view, actionId, event);

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // IME_NULL arrives for an enter key with no specific IME action. Both it and DONE save the
        // number and return true, so the event counts as handled. Any other action returns false
        // and keeps its default handling.
        if (EditorInfo.IME_NULL == actionId || EditorInfo.IME_ACTION_DONE == actionId) {
            saveMobileNumber();
            return true;
        }
        return false;
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onSaveClicked(View view) {
        saveMobileNumber();
    }

    private void saveMobileNumber() {
        EditText mobileNumberEditText = findViewById(R.id.MobileNumberRetrieval_mobile_number);
        String number = mobileNumberEditText.getText().toString();
        // Empty input does nothing: no toast and no change to the stored number.
        if (!TextUtils.isEmpty(number)) {
            // selectedCountry is upper-cased here, so it must already be set; onCreate and
            // onActivityResult both assign it before the user can save.
            String e164 = PhoneNumbers.getE164Number(number, selectedCountry.toUpperCase());
            AppLog.logDebug(TAG, "saveUserMobileNumber() : number = " + number + ", e164 = " + e164);

            // An empty E.164 result is treated as an unparseable number for the chosen country, so
            // nothing is stored and the screen stays open.
            if (!TextUtils.isEmpty(e164)) {
                SessionManager2.INSTANCE.setUserMobileNumber(e164);
                MobileNumberRetrievalActivity.this.finish();
            } else {
                /* The phone number that was input is invalid. */
                DialogHelper.postLongToast(R.string.error_invalid_phone_number);
            }
        }
    }

    /**
     * Update the selected country flag image according to the specified country.
     *
     * @param country : Country code.
     */
    private void showCountryFlag(String country) {
        // The drawable name is built and then lower-cased. For example, country "US" gives
        // "country_flag_us", which getIdentifier looks up among this package's drawables.
        String flagIdName = "country_flag_" + country;
        int resId = getResources().getIdentifier(flagIdName.toLowerCase(),
                "drawable", getPackageName());
        flagButton.setImageResource(resId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data is applied. A cancelled picker leaves both the
        // country and the typed text unchanged.
        if (1001 == requestCode && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                selectedCountry = data.getStringExtra("SELECTED_COUNTRY");
                EditText mobileNumberEditText = findViewById(R.id.MobileNumberRetrieval_mobile_number);
                // The field is cleared because digits typed for the old country would otherwise be
                // converted with the new one.
                mobileNumberEditText.setText(null);
                showCountryFlag(selectedCountry);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number_retrieval);
        EditText mobileNumberEditText = findViewById(R.id.MobileNumberRetrieval_mobile_number);
        mobileNumberEditText.setOnEditorActionListener(editorActionListener);
        View close = findViewById(R.id.MobileNumberRetrieval_close);
        close.setOnClickListener(view -> onCloseClicked(view));
        View save = findViewById(R.id.MobileNumberRetrieval_save_mobile_number);
        save.setOnClickListener(view -> onSaveClicked(view));
        flagButton = findViewById(R.id.MobileNumberRetrieval_country_flag);
        flagButton.setOnClickListener(countryClickListener);
        SessionManager2 settings = SessionManager2.INSTANCE;
        String number = settings.getUserMobileNumber();
        if (!TextUtils.isEmpty(number)) {
            mobileNumberEditText = findViewById(R.id.MobileNumberRetrieval_mobile_number);
            mobileNumberEditText.setText(number);
            // The country is derived from the stored number, with getLastPhoneNumber() passed as
            // the second argument. That same value is used directly when no number is stored.
            selectedCountry = PhoneNumbers.getRegionForNumber(number, settings.getLastPhoneNumber());
        } else {
            selectedCountry = settings.getLastPhoneNumber();
        }
        showCountryFlag(selectedCountry);
        // Opens the soft keyboard on the number field so the user can type at once.
        KeyboardUtils.showKeyboard(mobileNumberEditText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the activity returns to the front, including after the picker closes, so the
        // flag can open the picker again.
        countryPickerOpen = false;
    }

}
