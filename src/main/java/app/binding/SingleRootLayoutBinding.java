/*
 * Wraps a LinearLayout root and exposes it through rootLayout; no child views are looked up.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public final class SingleRootLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rootLayout;

  private SingleRootLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static SingleRootLayoutBinding bind(@NonNull View view) {
    if (view == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout rootView = (LinearLayout) view;
    // The same LinearLayout fills both fields, so rootLayout is the root itself.
    return new SingleRootLayoutBinding(rootView, rootView);
  }
}
