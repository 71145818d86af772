/*
 * Holds typed references for the send-to-support debug screen: three buttons, a scroll container,
 * a text input, and a toolbar wrapped in its nested binding. Both inflate overloads end in bind.
 * bind resolves six children in a fixed order and wraps the toolbar view before moving on. The
 * first id that is not found stops binding and is reported in a NullPointerException, so callers
 * receive either a fully populated object or an exception.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class DebugSendToSupportBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelDebugging;

  @NonNull
  public final Button continueDebugging;

  @NonNull
  public final ScrollView recyclerView;

  @NonNull
  public final Button sendToSupport;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final EditText userInput;

  private DebugSendToSupportBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelDebugging, @NonNull Button continueDebugging,
      @NonNull ScrollView recyclerView, @NonNull Button sendToSupport,
      @NonNull ToolbarBinding toolbar, @NonNull EditText userInput) {
    this.rootView = rootView;
    this.cancelDebugging = cancelDebugging;
    this.continueDebugging = continueDebugging;
    this.recyclerView = recyclerView;
    this.sendToSupport = sendToSupport;
    this.toolbar = toolbar;
    this.userInput = userInput;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugSendToSupportBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root carries no parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugSendToSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return this layout's own root for bind.
    View root = inflater.inflate(R.layout.activity_debug_send_to_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugSendToSupportBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it still names the failing view; e.g. if the
    // toolbar is absent, the message names the toolbar id and user_input is never checked.
    int id;
    missingId: {
      id = R.id.cancel_debugging;
      Button cancelDebugging = ViewBindings.findChildViewById(rootView, id);
      if (cancelDebugging == null) {
        break missingId;
      }

      id = R.id.continue_debugging;
      Button continueDebugging = ViewBindings.findChildViewById(rootView, id);
      if (continueDebugging == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      ScrollView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.send_to_support;
      Button sendToSupport = ViewBindings.findChildViewById(rootView, id);
      if (sendToSupport == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Wrapping happens right after the null check, so a failure inside the nested bind surfaces
      // here, before userInput is looked up.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.user_input;
      EditText userInput = ViewBindings.findChildViewById(rootView, id);
      if (userInput == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new DebugSendToSupportBinding((LinearLayout) rootView, cancelDebugging,
          continueDebugging, recyclerView, sendToSupport, binding_toolbar, userInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
