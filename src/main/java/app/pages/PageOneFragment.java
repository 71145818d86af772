/*
 * Inflates the shared text-page layout and fills its title and info views with page one's strings;
 * the three onboarding pages differ only in these two resources.
 */
package app.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belrorix.cloudphone.R;

import app.binding.SplashscreenTextPageBinding;

/**
 * Onboarding page one of the logged-out pager: a title and a line of text.
 */
public class PageOneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned root to the
        // container itself.
        SplashscreenTextPageBinding binding = SplashscreenTextPageBinding.inflate(inflater, container, false);
        binding.titleText.setText(R.string.onboarding_page_one_title);
        binding.infoText.setText(R.string.onboarding_page_one_info);
        return binding.getRoot();
    }
}
