/*
 * Binds the debug-info activity layout, exposing its start button and the toolbar as a nested
 * binding. The one-argument inflate builds the tree with no parent. bind then resolves both
 * children and throws, naming the id, if either one is not found.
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

public final class DebugInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button startDebugging;

  @NonNull
  public final ToolbarBinding toolbar;

  private DebugInfoBinding(@NonNull LinearLayout rootView, @NonNull Button startDebugging,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.startDebugging = startDebugging;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent-derived layout parameters and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_debug_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.start_debugging;
      Button startDebugging = ViewBindings.findChildViewById(rootView, id);
      if (startDebugging == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Found as a plain View, then handed to ToolbarBinding.bind; an exception from that call
      // propagates as is.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast requires a LinearLayout root and throws ClassCastException otherwise.
      return new DebugInfoBinding((LinearLayout) rootView, startDebugging, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
