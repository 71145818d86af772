/*
 * Builds call and SMS rates from a JSON object keyed by phone number. setPhoneNumbers must be
 * called before applyJson, because addRates walks that collection and looks up each number in the
 * object. Each number yields up to two CountryCallRate items. applyJson always stores the rate
 * list, which may be empty. It marks success unless the object is null, or no rate was found and
 * the object carries code -32021.
 */
package app.parsers;

import android.text.TextUtils;

import app.domain.CountryCallRate;
import app.domain.CountryCallRate.CountryCallRateBuilder;
import app.domain.CountryCallRate.RateType;
import app.models.RatesBatchModel;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * Parses a rates batch JSON response into {@link CountryCallRate} items.
 */
public class RatesBatchParser extends AbstractResponseHandler<RatesBatchModel> {
    /**
     * Numbers to look up, in iteration order; a number with no entry in the JSON is logged and
     * skipped.
     */
    private Collection<String> phoneNumbers;

    @Override
    protected void createResponse() {
        response = new RatesBatchModel();
    }

    @Override
    public boolean isJsonRequired() {
        return true;
    }

    /**
     * Check for error code <code>-32021</code>, which stands for <b>Invalid credentials</b>.
     *
     * @param object Object which contains "code" field.
     * @return {@code true}, if error code is found. Otherwise {@code false}.
     */
    private boolean checkErrorCode(final JSONObject object) {
        // Any non-empty code is recorded on the response, not only -32021. A code that is not an
        // integer makes Integer.parseInt throw NumberFormatException.
        final String errorCode = object.optString("code");
        if (!TextUtils.isEmpty(errorCode)) {
            final int code = Integer.parseInt(errorCode);
            getResponse().setErrorCode(errorCode);
            if (-32021 == code) {
                AppLog.logWarning("GetRatesBatchResponseParser", "parse(): api returned an error code -32021 (Invalid credentials)");
                return true;
            }
        }
        return false;
    }

    /**
     * Add call and sms rates of every phone number to rate list.
     *
     * @param jsonObject JSON, which contains an object per phone number.
     * @param rates Rate list.
     */
    private void addRates(final JSONObject jsonObject, final ArrayList<CountryCallRate> rates) {
        for (final String phoneNumber : phoneNumbers) {

            final JSONObject phoneObject = jsonObject.optJSONObject(phoneNumber);

            if (phoneObject != null) {

                // Two passes per number: i = 0 reads the call object and i = 1 the sms object. A
                // missing one is skipped, so a number can give zero, one or two rates.
                for (int i = 0; i < 2; ++i) {

                    final JSONObject rateObject;
                    final int ordinal;

                    if (0 == i) {
                        rateObject = phoneObject.optJSONObject("call");
                        // The rate type is passed as the enum ordinal, so reordering RateType
                        // changes the stored values.
                        ordinal = RateType.RATE_TYPE_CALL.ordinal();
                    } else {
                        rateObject = phoneObject.optJSONObject("sms");
                        ordinal = RateType.RATE_TYPE_SMS.ordinal();
                    }

                    if (rateObject != null) {

                        // Missing fields default to empty strings. Only the exact text "Y" marks a
                        // rate as forbidden, so "y" and "yes" do not.
                        final String destination = rateObject.optString("destination", "");
                        final String country = rateObject.optString("country", "");
                        final String countryCode = rateObject.optString("countryCode", "");
                        final String region = rateObject.optString("region", "");
                        final String price = rateObject.optString("price", "");
                        final String discountMinutes = rateObject.optString("discountMinutes", "");
                        final String discountPercent = rateObject.optString("discountPercent", "");
                        final String forbidden = rateObject.optString("forbidden", "");

                        final CountryCallRate rate = new CountryCallRateBuilder() //
                                .setDestinationNumber(phoneNumber) //
                                .setType(ordinal) //
                                .setDestination(destination) //
                                .setCountry(country) //
                                .setCountryCode(countryCode) //
                                .setRegion(region) //
                                .setPrice(price) //
                                .setDiscountMinutes(discountMinutes) //
                                .setDiscountPercent(discountPercent) //
                                .setForbidden("Y".equals(forbidden)) //
                                .build();

                        rates.add(rate);
                    }
                }
            } else {
                AppLog.logDebug("GetRatesBatchResponseParser", "parse(): No object found for phone number = " + phoneNumber);
            }
        }
    }

    @Override
    public void applyJson(final JSONObject object) {
        final ArrayList<CountryCallRate> rates = new ArrayList<>();
        if (object != null) {

            addRates(object, rates);

            // checkErrorCode runs only when no rate was found, so with rates present any code is
            // neither checked nor recorded. With no rates, code "-32021" leaves the status unset,
            // while code "-1" records -1 and still marks success.
            if (!rates.isEmpty() || !checkErrorCode(object)) {
                response.setStatus("success");
            }
        }

        // Set even when the object is null, which leaves an empty list.
        response.setRates(rates);
    }

    public void setPhoneNumbers(final List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }
}
