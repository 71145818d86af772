/*
 * Binds a preference row that has a switch, a title and a description under a LinearLayout root.
 * inflate takes a parent and an attach flag and passes the inflated root to bind. bind resolves
 * the three children in order and throws a NullPointerException naming the first absent one.
 * Otherwise it returns a binding with every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class PreferenceSwitchBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat checkedSwitch;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView title;

  private PreferenceSwitchBinding(@NonNull final LinearLayout rootView,
      @NonNull final SwitchCompat checkedSwitch, @NonNull final TextView description,
      @NonNull final TextView title) {
    this.rootView = rootView;
    this.checkedSwitch = checkedSwitch;
    this.description = description;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceSwitchBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Attaching is a separate step after inflation. With attachToParent true, parent must be
    // non-null.
    final View root = inflater.inflate(R.layout.item_preference_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceSwitchBinding bind(@NonNull final View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.checked;
      // The view with id checked must be an AppCompat SwitchCompat. A plain switch or another
      // class under this id throws ClassCastException.
      final SwitchCompat checkedSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (checkedSwitch == null) {
        break missingId;
      }

      id = R.id.description;
      final TextView description = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.title;
      final TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every child lookup has succeeded.
      return new PreferenceSwitchBinding((LinearLayout) rootView, checkedSwitch, description,
          title);
    }
    // For example, if checked and description exist but title does not, id holds title and the
    // message names it.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
