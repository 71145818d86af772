/*
 * Binds the fragment_pre_login_prompt layout: a LinearLayout root with choose-number and login
 * buttons, an info TextView, a progress bar and an included block bound by
 * EnvironmentChooserBinding. inflate builds the tree and passes it to bind. bind checks the five
 * children in order and throws naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class PreLoginPromptBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button chooseNumber;

  @NonNull
  public final TextView info;

  @NonNull
  public final Button login;

  @NonNull
  public final ProgressBar progressbar;

  /**
   * Typed as EnvironmentChooserBinding, not EnvironmentChooserBinding2, so the version view must
   * match what that class's bind expects.
   */
  @NonNull
  public final EnvironmentChooserBinding version;

  private PreLoginPromptBinding(@NonNull LinearLayout rootView, @NonNull Button chooseNumber,
      @NonNull TextView info, @NonNull Button login, @NonNull ProgressBar progressbar,
      @NonNull EnvironmentChooserBinding version) {
    this.rootView = rootView;
    this.chooseNumber = chooseNumber;
    this.info = info;
    this.login = login;
    this.progressbar = progressbar;
    this.version = version;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreLoginPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached. The root is added to the parent afterward only when attachToParent is
    // true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_pre_login_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreLoginPromptBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its resource name.
    int id;
    missingId: {
      id = R.id.choose_number;
      Button chooseNumber = ViewBindings.findChildViewById(rootView, id);
      if (chooseNumber == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.version;
      // Found as a plain View; the nested bind call below resolves its contents.
      View version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }
      EnvironmentChooserBinding binding_version = EnvironmentChooserBinding.bind(version);

      // The cast requires a LinearLayout root, and the arguments follow constructor order.
      return new PreLoginPromptBinding((LinearLayout) rootView, chooseNumber, info, login,
          progressbar, binding_version);
    }
    // id is left at the ID of the failed lookup, so an absent version view reports R.id.version's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
