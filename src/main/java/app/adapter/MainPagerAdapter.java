/*
 * Supplies the main pager with four pages: positions 0 to 2 hold the three numbered page fragments
 * and position 3 holds the login fragment. Each page is built new whenever the pager asks for it,
 * and the state-saving base class may destroy off-screen pages and later restore their saved
 * state.
 */
package app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belrorix.voxox.ui.login.LoginFragment;

import app.pages.PageOneFragment;
import app.pages.PageThreeFragment;
import app.pages.PageTwoFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    public MainPagerAdapter(@NonNull FragmentActivity activity) {
        // Only the current page reaches the resumed state; neighbouring pages stay started.
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new PageOneFragment();

            case 1:
                return new PageTwoFragment();

            case 2:
                return new PageThreeFragment();

            // Position 3, and any out-of-range position, yields the login page; getCount keeps
            // positions within 0 to 3.
            default:
                return new LoginFragment();
        }
    }
}
