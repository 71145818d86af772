/*
 * Binds an empty-state layout: a LinearLayout root holding an action button, title and info
 * TextViews and an icon ImageView. It has bind only, so the root must already exist. bind looks up
 * the four children and throws a NullPointerException with the name of the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class EmptyStateCallsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final ImageView recordCallIcon;

  @NonNull
  public final TextView titleText;

  /**
   * The parameter order is actionButton, infoText, titleText, recordCallIcon, which differs from
   * the field declaration order; the call in bind follows this signature.
   */
  private EmptyStateCallsBinding(@NonNull LinearLayout rootView, @NonNull Button actionButton,
      @NonNull TextView infoText, @NonNull TextView titleText, @NonNull ImageView recordCallIcon) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.infoText = infoText;
    this.titleText = titleText;
    this.recordCallIcon = recordCallIcon;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyStateCallsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.empty_state_calls_action;
      Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.empty_state_calls_info;
      TextView infoText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.empty_state_calls_title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.empty_state_record_call;
      ImageView recordCallIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (recordCallIcon == null) {
        break missingId;
      }

      // The LinearLayout cast of the root runs only here, once all four lookups have succeeded.
      return new EmptyStateCallsBinding((LinearLayout) rootView, actionButton, infoText, titleText,
          recordCallIcon);
    }
    // With the action button present and info missing, id still equals R.id.empty_state_calls_info
    // when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
