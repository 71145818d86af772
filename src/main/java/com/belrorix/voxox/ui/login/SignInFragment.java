package com.belrorix.voxox.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.ui.main.MainActivity;

import app.ui.SessionManager;

/**
 * Email and password sign-in. A successful sign-in starts the session and reopens the launcher,
 * which then shows the logged-in sections.
 */
public class SignInFragment extends BaseLoginFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText email = view.findViewById(R.id.email);
        EditText password = view.findViewById(R.id.password);
        TextView info = view.findViewById(R.id.info);
        View progress = view.findViewById(R.id.progressbar);

        SignInViewModel viewModel = new ViewModelProvider(this).get(SignInViewModel.class);
        viewModel.getLoading().observe(getViewLifecycleOwner(),
                loading -> progress.setVisibility(loading ? View.VISIBLE : View.GONE));
        viewModel.getResult().observe(getViewLifecycleOwner(), result -> {
            if (result.isSuccess()) {
                SessionManager.INSTANCE.initSessionAsync();
                startActivity(new Intent(getActivity(), MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                info.setText(result.getMessage());
            }
        });

        view.findViewById(R.id.submit).setOnClickListener(v -> {
            if (TextUtils.isEmpty(email.getText())) {
                info.setText(R.string.error_enter_email);
            } else if (TextUtils.isEmpty(password.getText())) {
                info.setText(R.string.error_enter_password);
            } else {
                viewModel.signIn(email.getText().toString().trim(), password.getText().toString());
            }
        });
    }
}
