/*
 * Wraps a view that must be an appcompat Toolbar; rootView and toolbarView both refer to it.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

public final class ToolbarBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar toolbarView;

  private ToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbarView) {
    this.rootView = rootView;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View view) {
    // @NonNull is not checked at runtime, so null is rejected here with the message rootView. A
    // view that is not a Toolbar fails the cast below.
    if (view == null) {
      throw new NullPointerException("rootView");
    }

    Toolbar rootView = (Toolbar) view;
    return new ToolbarBinding(rootView, rootView);
  }
}
