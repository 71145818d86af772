/*
 * Shows the pre-login prompt and adapts it to the account configuration. Each resume asks
 * SessionViewModel to verify the account on the worker pool. Its loading flag toggles the progress
 * bar, and each non-null EmailSignIn decides which buttons and info text are visible. Button taps
 * go straight to the LoginListener held by BaseLoginFragment. The view binding exists only between
 * onCreateView and onDestroyView, and the observers use the view lifecycle, so they stop with it.
 */
package com.belrorix.voxox.ui.login;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.binding.PreLoginPromptBinding;
import app.domain.EmailSignIn;
import app.ui.AppFeatures;
import app.util.DeviceInfo;

public class LoginFragment extends BaseLoginFragment {
  private PreLoginPromptBinding binding;

  private SessionViewModel viewModel;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = PreLoginPromptBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    binding = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    // viewModel is created in onViewCreated, which runs before onResume, so it is set here. The
    // session is checked again on every return to the screen.
    viewModel.requestSession();
  }

  @Override
  public void onViewCreated(View rootView, Bundle savedInstanceState) {
    super.onViewCreated(rootView, savedInstanceState);

    // Login maps to onSignInClicked, chooseNumber to onForgotPasswordClicked and the environment
    // chooser to onSignUpClicked.
    binding.login.setOnClickListener(this::onSignInClicked);
    binding.chooseNumber.setOnClickListener(this::onForgotPasswordClicked);
    binding.version.environmentChooser.setOnClickListener(this::onSignUpClicked);

    viewModel = new ViewModelProvider(this).get(SessionViewModel.class);
    viewModel.getLoading().observe(getViewLifecycleOwner(), this::showLoading);
    viewModel.getSession().observe(getViewLifecycleOwner(), this::onSessionChanged);

    // set version number
    binding.version.version.setText(DeviceInfo.getVersionString());
    resetViews();
  }

  private void resetViews() {
  }

  private void showLoading(Boolean loading){
    if(loading){
      binding.progressbar.setVisibility(View.VISIBLE);
    }
    else{
      binding.progressbar.setVisibility(View.GONE);
    }

  }

  // Loads the font from the activity's assets
  private Typeface loadRobotoTypeface(Activity activity)
  {
    return Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
  }

  private void showSession(EmailSignIn session){
    final FragmentActivity activity = getActivity();
    // Skips updates after detaching or once isAdded() reports false.
    if ((activity == null) || !isAdded()) {
      return;
    }

    // A session without email login changes no visibility.
    if (session.isEmailLogin()) {
      // Custom branding shows the info text in Roboto; otherwise, with sign-up disabled,
      // chooseNumber is shown. Both cases then show the login button.
      if (AppFeatures.INSTANCE.hasCustomBranding()) {
        Typeface myTypeface = loadRobotoTypeface(activity);
        binding.info.setTypeface(myTypeface);
        binding.info.setVisibility(View.VISIBLE);
      } else if (!AppFeatures.INSTANCE.isSignUpEnabled()) {
        binding.chooseNumber.setVisibility(View.VISIBLE);
      }
      binding.login.setVisibility(View.VISIBLE);

      // only show the info text when none of the login options are enabled
      if (!AppFeatures.INSTANCE.isDirectLogin()
          && !AppFeatures.INSTANCE.isPhoneLogin()
          && !AppFeatures.INSTANCE.isSignUpEnabled()
          && !AppFeatures.INSTANCE.isSocialLogin()) {
        binding.info.setVisibility(View.VISIBLE);
      }
    }
    resetViews();
  }


  private void onSignInClicked(View view) {
    listener.onSignInClicked();
  }

  private void onForgotPasswordClicked(View view) {
    listener.onForgotPasswordClicked();
  }

  private void onSignUpClicked(View view) {
    listener.onSignUpClicked();
  }

  private void onSessionChanged(EmailSignIn emailSignIn) {
    // A failed verification posts null, which leaves the views as they are.
    if (emailSignIn != null) {
        showSession(emailSignIn);
    }
  }

}
