/*
 * Exposes the debug-submitted activity's done button and its toolbar, the latter through a nested
 * ToolbarBinding. Both inflate overloads create the layout detached and pass its root to bind.
 * bind resolves the two ids in order and throws with the resource name of the first one it does
 * not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class DebugSubmittedBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button done;

  @NonNull
  public final ToolbarBinding toolbar;

  private DebugSubmittedBinding(@NonNull LinearLayout rootView, @NonNull Button done,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.done = done;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugSubmittedBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless variant: the root is neither attached nor given parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugSubmittedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_debug_submitted, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugSubmittedBinding bind(@NonNull View rootView) {
    // Holds the id being resolved; if done is absent, the toolbar is never searched and the
    // message names done.
    int id;
    missingId: {
      id = R.id.done;
      Button done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast requires a LinearLayout root and throws ClassCastException otherwise.
      return new DebugSubmittedBinding((LinearLayout) rootView, done, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
