/*
 * Builds a sorted list of every region the phone number library supports and shows each as its
 * localized country name with its calling code. The tapped region's code is returned in the
 * result.
 */
package com.belrorix.voxox.ui.preferences.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Country picker: lists the regions with their calling codes, titled by the extra TITLE, with the
 * extra SELECTED_COUNTRY checked; the chosen region code goes back as SELECTED_COUNTRY.
 */
public class CountrySelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("TITLE"));
        String selected = getIntent().getStringExtra("SELECTED_COUNTRY");

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // The TreeSet sorts region codes alphabetically and drops duplicates; list positions match
        // the names built below one to one.
        final List<String> regions = new ArrayList<>(new TreeSet<>(phoneUtil.getSupportedRegions()));
        List<String> names = new ArrayList<>();
        for (String region : regions) {
            // For example, region "DE" gives "Germany (+49)" in an English locale.
            names.add(new Locale("", region).getDisplayCountry() + " (+" + phoneUtil.getCountryCodeForRegion(region) + ")");
        }

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // The incoming code is upper-cased before lookup, so "de" matches "DE"; an unknown or
        // missing code leaves no row checked.
        if (selected != null && regions.contains(selected.toUpperCase())) {
            int position = regions.indexOf(selected.toUpperCase());
            list.setItemChecked(position, true);
            list.setSelection(position);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes regions directly because the names were built in the same
            // order.
            setResult(Activity.RESULT_OK, new Intent().putExtra("SELECTED_COUNTRY", regions.get(position)));
            finish();
        });
        setContentView(list);
    }
}
