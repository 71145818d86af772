/*
 * Binds the activity_landing_page layout, whose only bound view is its FrameLayout root. bind
 * therefore does no child lookups and cannot fail on a missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrorix.cloudphone.R;

public final class LandingPageBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout layout;

  private LandingPageBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout layout) {
    this.rootView = rootView;
    this.layout = layout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LandingPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LandingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_landing_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LandingPageBinding bind(@NonNull View rootView) {
    // An explicit null check is needed because, with no lookups, nothing else touches rootView
    // before the cast, and casting null does not throw.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // layout and rootView are the same object. The cast fails with ClassCastException if the root
    // is not a FrameLayout.
    FrameLayout layout = (FrameLayout) rootView;

    return new LandingPageBinding((FrameLayout) rootView, layout);
  }
}
