/*
 * Binds a LinearLayout-rooted screen with three buttons for cancelling, continuing and finishing
 * debugging, plus a toolbar. Both inflate overloads end in bind. bind finds the four children by
 * id and turns the first missing one into a NullPointerException that names it.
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

public final class ActivityDebugDoneBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelDebuggingButton;

  @NonNull
  public final Button continueDebuggingButton;

  @NonNull
  public final Button doneDebuggingButton;

  @NonNull
  public final ToolbarBinding toolbar;

  private ActivityDebugDoneBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelDebuggingButton, @NonNull Button continueDebuggingButton,
      @NonNull Button doneDebuggingButton, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.cancelDebuggingButton = cancelDebuggingButton;
    this.continueDebuggingButton = continueDebuggingButton;
    this.doneDebuggingButton = doneDebuggingButton;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is returned
   * unattached.
   */
  @NonNull
  public static ActivityDebugDoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugDoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_debug_done, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugDoneBinding bind(@NonNull View rootView) {
    int id;
    // The three buttons are checked before the toolbar, so with cancel_debugging and toolbar both
    // absent the error names cancel_debugging.
    missingId: {
      id = R.id.cancel_debugging;
      Button cancelDebuggingButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelDebuggingButton == null) {
        break missingId;
      }

      id = R.id.continue_debugging;
      Button continueDebuggingButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (continueDebuggingButton == null) {
        break missingId;
      }

      id = R.id.done_debugging;
      Button doneDebuggingButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (doneDebuggingButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // ToolbarBinding.bind casts the found view to Toolbar, so a different view type under
      // R.id.toolbar fails here with ClassCastException.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new ActivityDebugDoneBinding((LinearLayout) rootView, cancelDebuggingButton,
          continueDebuggingButton, doneDebuggingButton, binding_toolbar);
    }
    // Only a break from the block above reaches here, and id then holds the resource id of the
    // missing view. getResourceName makes it readable for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
