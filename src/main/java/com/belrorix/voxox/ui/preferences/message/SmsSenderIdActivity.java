/*
 * Lists the numbers that can be used as the SMS sender ID and lets the user select one or copy
 * one. The current choice and the list come from HomeViewModel's LiveData as a SenderIdState,
 * which rebuilds the adapter and attaches the row listeners. A tap sends the choice to
 * SenderIdViewModel. Its load-state Toggle switches between the progress indicator and the info
 * button, and can show a toast when loading ends. The activity treats a visible progress indicator
 * as a request in flight, so a tap is accepted only while the indicator is hidden.
 */
package com.belrorix.voxox.ui.preferences.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.lifecycle.ViewModelProvider;

import com.belrorix.cloudphone.R;

import app.adapter.CallerIdAdapter;
import app.binding.ActivityUserIdsBinding;
import app.domain.SenderIdList;
import domain.SenderIdState;
import app.domain.Toggle;
import app.ui.HomeViewModel;
import app.util.AppHelper;
import app.util.DialogHelper;
import app.util.PhoneNumbers;
import window.WindowHelper;

import base.BaseActivity;

import viewmodel.SenderIdViewModel;

public class SmsSenderIdActivity extends BaseActivity implements AdapterView.OnItemClickListener,
                                                                 AdapterView.OnItemLongClickListener {

    private SenderIdViewModel viewModel;

    private ActivityUserIdsBinding binding;

    /**
     * Holds the DID string of the current choice; a tapped row whose DID equals this value is
     * ignored, so the same number is never requested again.
     */
    private String selectedSenderId;

    /**
     * Row positions index straight into this list. Row listeners are attached only in
     * showSenderIds, so the list is already set before any click can arrive.
     */
    private SenderIdList senderIds;

    private CallerIdAdapter adapter;

    /**
     * Each non-null state replaces the adapter, the list and the selected DID together, so all
     * three stay in step; a null state is ignored and the previous list stays on screen.
     */
    private void showSenderIds(SenderIdState state) {
        if (state != null) {
            selectedSenderId = state.getSelectedId();
            senderIds = state.getSenderIds();
            adapter = new CallerIdAdapter(this, senderIds, selectedSenderId);
            binding.userIds.setAdapter(adapter);
            binding.userIds.setOnItemClickListener(this);
            binding.userIds.setOnItemLongClickListener(this);

        }
    }

    /**
     * An enabled Toggle means a request is running. When it finishes, the label is shown as a long
     * toast only if the Toggle is selected and the label is non-empty.
     */
    private void showLoadState(Toggle state) {
        if (state.isEnabled()) {
            binding.syncProgress.setVisibility(View.VISIBLE);
            binding.infoButton.setVisibility(View.GONE);
        } else {
            binding.syncProgress.setVisibility(View.GONE);
            binding.infoButton.setVisibility(View.VISIBLE);
            if (state.isSelected() && !TextUtils.isEmpty(state.getLabel())) {
                DialogHelper.postLongToast(state.getLabel());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityUserIdsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar.toolbarView);
        WindowHelper.applyToolbar(this, getSupportActionBar(), getString(R.string.pref_sms_id));
        binding.listitemTitle.setText(getString(R.string.title_sms_id));

        // Listen for LiveData changes
        new ViewModelProvider(this).get(HomeViewModel.class).getLiveData().observe(this, this::showSenderIds);

        viewModel = new ViewModelProvider(this).get(SenderIdViewModel.class);
        // Listen for list update enabled/disabled changes
        viewModel.getLoadState().observe(this, this::showLoadState);

        binding.infoButton.setOnClickListener(this::onClickInfo);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String did = senderIds.get(position).getDid();
        // A tap on a new number is taken only when the progress indicator is GONE, meaning no
        // earlier selection is still loading.
        if (!did.equals(selectedSenderId) && binding.syncProgress.getVisibility() == View.GONE) {
            // The UI updates before the view model confirms: the spinner appears and the adapter
            // highlights the new DID at once, and showLoadState later restores the info button.
            binding.syncProgress.setVisibility(View.VISIBLE);
            binding.infoButton.setVisibility(View.GONE);
            adapter.setSelectedNumber(did);
            selectedSenderId = did;
            // The request carries the row's route id, not the DID string that is used for
            // highlighting and comparison.
            int senderId = senderIds.get(position).getDidRouteId();
            viewModel.selectSenderId(senderId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickInfo(View view) {
        DialogHelper.showCustomDialog(this, getString(R.string.info_caller_id, getString(R.string.application_name)));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies the number with non-dial characters stripped; returning true consumes the long
        // press, so onItemClick does not also fire.
        String text = PhoneNumbers.removeNonDialChars(senderIds.get(position).getDid());
        AppHelper.copyToClipboard(text);
        return true;
    }
}
