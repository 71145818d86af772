package com.belrorix.voxox.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.belrorix.cloudphone.R;

import app.binding.ForgotPasswordBinding;
import app.domain.EmailSignIn;

/**
 * Sends a password reset request for the email entered and shows the outcome.
 */
public class ForgotPasswordFragment extends BaseLoginFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ForgotPasswordBinding binding = ForgotPasswordBinding.inflate(inflater, container, false);
        // Shown over the onboarding pager, so it hides and blocks what lies under it.
        binding.getRoot().setBackgroundResource(android.R.color.background_light);
        binding.getRoot().setClickable(true);
        binding.info.setText(EmailSignIn.getForgotPasswordPromptResId());

        PasswordResetViewModel viewModel = new ViewModelProvider(this).get(PasswordResetViewModel.class);
        viewModel.getLoading().observe(getViewLifecycleOwner(),
                loading -> binding.progressbar.setVisibility(loading ? View.VISIBLE : View.GONE));
        viewModel.getResult().observe(getViewLifecycleOwner(), result -> binding.info.setText(
                result.isSuccess() ? getString(R.string.info_password_reset_sent) : result.getMessage()));

        binding.submit.setOnClickListener(v -> {
            if (TextUtils.isEmpty(binding.email.getText())) {
                binding.info.setText(R.string.error_enter_email);
            } else {
                viewModel.requestReset(binding.email.getText().toString().trim());
            }
        });
        return binding.getRoot();
    }
}
