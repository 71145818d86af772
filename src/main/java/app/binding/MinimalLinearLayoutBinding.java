/*
 * Wraps a LinearLayout root with no bound children; getRoot is its only accessor.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public final class MinimalLinearLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  private MinimalLinearLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MinimalLinearLayoutBinding bind(@NonNull View view) {
    // @NonNull is not enforced at runtime, so this explicit check gives a null argument a
    // NullPointerException with the message rootView.
    if (view == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout rootView = (LinearLayout) view;
    return new MinimalLinearLayoutBinding(rootView);
  }
}
