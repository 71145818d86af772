/*
 * Binds the screen for adding a Reachme number. It holds two buttons, two text inputs, a progress
 * bar and a nested toolbar. inflate inflates the layout and optionally attaches it to a parent,
 * then passes the root to bind. bind resolves the views one by one, in the order the fields are
 * declared. The first absent id turns into a NullPointerException that names that id, so a
 * partially filled instance is never returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class AddReachmeNumberBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addNumberButton;

  @NonNull
  public final Button countryCodeButton;

  @NonNull
  public final EditText label;

  @NonNull
  public final EditText newNumber;

  @NonNull
  public final ProgressBar syncProgress;

  @NonNull
  public final ToolbarBinding toolbar;

  private AddReachmeNumberBinding(@NonNull final RelativeLayout rootView,
      @NonNull final Button addNumberButton, @NonNull final Button countryCodeButton,
      @NonNull final EditText label, @NonNull final EditText newNumber,
      @NonNull final ProgressBar syncProgress, @NonNull final ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.addNumberButton = addNumberButton;
    this.countryCodeButton = countryCodeButton;
    this.label = label;
    this.newNumber = newNumber;
    this.syncProgress = syncProgress;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddReachmeNumberBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddReachmeNumberBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Attaching is done by hand after inflating, with the parent still used for layout parameters.
    // When attachToParent is true, parent must not be null.
    final View root = inflater.inflate(R.layout.activity_add_reachme_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddReachmeNumberBinding bind(@NonNull final View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The lookups run top to bottom, and a missing view breaks out at once. If add_new_number is
      // absent, for instance, country_code and the later ids are never searched.
      id = R.id.add_new_number;
      final Button addNumberButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (addNumberButton == null) {
        break missingId;
      }

      id = R.id.country_code;
      final Button countryCodeButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (countryCodeButton == null) {
        break missingId;
      }

      id = R.id.label;
      final EditText label = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.new_number;
      final EditText newNumber = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (newNumber == null) {
        break missingId;
      }

      id = R.id.sync_progress;
      // Each cast assumes the layout's view has that exact class. A view with a matching id but a
      // different type raises ClassCastException instead of the named NullPointerException.
      final ProgressBar syncProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      final View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      final ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root itself must be a RelativeLayout. Any other root type fails on this cast only
      // after all six lookups have succeeded.
      return new AddReachmeNumberBinding((RelativeLayout) rootView, addNumberButton,
          countryCodeButton, label, newNumber, syncProgress, binding_toolbar);
    }
    // getResourceName turns the numeric id left by the failed step into its package:id/name form
    // for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
