/*
 * Holds typed references to the account settings screen: a terminate button, an alert text and a
 * nested toolbar binding. Both inflate overloads inflate the layout and pass its root to bind.
 * bind looks up each required view by id, stops at the first one that is absent, and otherwise
 * builds the instance through the private constructor. Callers therefore get either a binding
 * whose fields are all set, or an exception that names the missing view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class AccountSettingsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button terminateButton;

  @NonNull
  public final TextView terminateAlert;

  @NonNull
  public final ToolbarBinding toolbar;

  private AccountSettingsBinding(@NonNull final LinearLayout rootView,
      @NonNull final Button terminateButton, @NonNull final TextView terminateAlert,
      @NonNull final ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.terminateButton = terminateButton;
    this.terminateAlert = terminateAlert;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSettingsBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSettingsBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent goes to the inflater while attach is false, so the parent's layout parameters
    // apply but the view is not added yet. Adding happens below, and attachToParent true needs a
    // non-null parent.
    final View root = inflater.inflate(R.layout.activity_account_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSettingsBinding bind(@NonNull final View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.terminateButton;
      final Button terminateButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (terminateButton == null) {
        break missingId;
      }

      id = R.id.terminatealert;
      final TextView terminateAlert = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (terminateAlert == null) {
        break missingId;
      }

      id = R.id.toolbar;
      final View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar view is wrapped in its own ToolbarBinding instead of being kept as a plain
      // View.
      final ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new AccountSettingsBinding((LinearLayout) rootView, terminateButton, terminateAlert,
          binding_toolbar);
    }
    // This line runs only after a break, so id still holds the lookup that returned null. For
    // example, if the button is found but terminatealert is not, the message ends with
    // terminatealert's full resource name.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
