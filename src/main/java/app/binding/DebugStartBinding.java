/*
 * Binds the debug-start activity layout: an image shown through a FloatingActionButton, start and
 * cancel buttons, and a nested toolbar binding. Either inflate overload creates the detached tree
 * and calls bind. bind looks up four children in order and throws on the first one it does not
 * find, naming it by resource name.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrorix.cloudphone.R;

public final class DebugStartBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton debugStartImage;

  @NonNull
  public final Button cancelDebug;

  @NonNull
  public final Button startDebug;

  @NonNull
  public final ToolbarBinding toolbar;

  private DebugStartBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton debugStartImage, @NonNull Button cancelDebug,
      @NonNull Button startDebug, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.debugStartImage = debugStartImage;
    this.cancelDebug = cancelDebug;
    this.startDebug = startDebug;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugStartBinding inflate(@NonNull LayoutInflater inflater) {
    // For callers with no parent: nothing is attached and no parent layout parameters are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only informs layout parameters; attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_debug_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugStartBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup breaks out of this block on null; the code after the block runs only on
    // failure, because success returns from inside it.
    missingId: {
      id = R.id.DebugStart_debug_image;
      FloatingActionButton debugStartImage = ViewBindings.findChildViewById(rootView, id);
      if (debugStartImage == null) {
        break missingId;
      }

      id = R.id.cancel_debug;
      Button cancelDebug = ViewBindings.findChildViewById(rootView, id);
      if (cancelDebug == null) {
        break missingId;
      }

      id = R.id.start_debug;
      Button startDebug = ViewBindings.findChildViewById(rootView, id);
      if (startDebug == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar view must exist before ToolbarBinding.bind is called on it; exceptions from
      // that call are not intercepted.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast requires a LinearLayout root.
      return new DebugStartBinding((LinearLayout) rootView, debugStartImage, cancelDebug,
          startDebug, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
