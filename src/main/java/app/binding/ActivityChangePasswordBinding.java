/*
 * Gives typed access to the children of a password-change layout: an update button, three EditText
 * inputs for the current, new and confirmed password, a progress bar and the toolbar. The layout
 * is inflated detached and optionally attached, then bind resolves each child in order. A missing
 * child aborts with a NullPointerException carrying its resource name, and a child of the wrong
 * widget type aborts with ClassCastException at its cast.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class ActivityChangePasswordBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button updatePasswordButton;

  @NonNull
  public final EditText currentPasswordInput;

  @NonNull
  public final EditText newPasswordInput;

  @NonNull
  public final EditText newPasswordConfirmInput;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ToolbarBinding toolbar;

  private ActivityChangePasswordBinding(@NonNull LinearLayout rootView,
      @NonNull Button updatePasswordButton, @NonNull EditText currentPasswordInput,
      @NonNull EditText newPasswordInput, @NonNull EditText newPasswordConfirmInput,
      @NonNull ProgressBar progressBar, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.updatePasswordButton = updatePasswordButton;
    this.currentPasswordInput = currentPasswordInput;
    this.newPasswordInput = newPasswordInput;
    this.newPasswordConfirmInput = newPasswordConfirmInput;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }

  /**
   * Returns the root view the constructor stored, the same object bind received.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false means the root gets no layout params from a container and is not
    // attached, so the caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePasswordBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is a single exit for all six lookups. Any null breaks out to the error
    // path below with id set to the failing lookup, while success returns from inside the block.
    missingId: {
      id = R.id.actionUpdatePassword;
      Button updatePasswordButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (updatePasswordButton == null) {
        break missingId;
      }

      id = R.id.current_password;
      EditText currentPasswordInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (currentPasswordInput == null) {
        break missingId;
      }

      id = R.id.new_password;
      EditText newPasswordInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInput == null) {
        break missingId;
      }

      id = R.id.new_password_confirm;
      EditText newPasswordConfirmInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (newPasswordConfirmInput == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is wrapped only after its null check, so ToolbarBinding.bind is never handed
      // null here.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new ActivityChangePasswordBinding((LinearLayout) rootView, updatePasswordButton,
          currentPasswordInput, newPasswordInput, newPasswordConfirmInput, progressBar, binding_toolbar);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
