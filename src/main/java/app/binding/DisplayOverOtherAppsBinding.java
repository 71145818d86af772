/*
 * Wraps the display-over-other-apps activity layout, whose root is the only view it exposes.
 * inflate builds the layout, and bind only checks and casts the root, with no child lookups.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrorix.cloudphone.R;

import java.util.Objects;

public final class DisplayOverOtherAppsBinding {
  @NonNull
  private final LinearLayout rootView;

  private DisplayOverOtherAppsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplayOverOtherAppsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisplayOverOtherAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_display_over_other_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisplayOverOtherAppsBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message rootView before the cast is
    // attempted.
    Objects.requireNonNull(rootView, "rootView");

    // The cast throws ClassCastException unless the root is a LinearLayout.
    return new DisplayOverOtherAppsBinding((LinearLayout) rootView);
  }
}
