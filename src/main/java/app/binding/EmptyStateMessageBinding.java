/*
 * Binds an empty-state message view to its one action button; it has no inflate method, so callers
 * must pass in a view that already exists.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class EmptyStateMessageBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionButton;

  private EmptyStateMessageBinding(@NonNull LinearLayout rootView, @NonNull Button actionButton) {
    this.rootView = rootView;
    this.actionButton = actionButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyStateMessageBinding bind(@NonNull View rootView) {
    // If the action button is absent, id still holds its value and the exception message names it.
    int id;
    missingId: {
      id = R.id.empty_state_message_action;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws.
      return new EmptyStateMessageBinding((LinearLayout) rootView, actionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
