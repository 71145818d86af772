/*
 * Binds one preference entry row. It holds a check box image, a chevron, title and description
 * texts, and the row container itself. There is only the three-argument inflate, so a caller
 * always states the parent and whether to attach. bind resolves the children by id. The check box
 * uses the same SettingsListItem_check_box id that SettingsListItemBinding uses.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class PreferenceEntryBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView checkBox;

  @NonNull
  public final ImageView chevron;

  @NonNull
  public final TextView description;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView title;

  private PreferenceEntryBinding(@NonNull final RelativeLayout rootView,
      @NonNull final ImageView checkBox, @NonNull final ImageView chevron,
      @NonNull final TextView description, @NonNull final RelativeLayout container,
      @NonNull final TextView title) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.chevron = chevron;
    this.description = description;
    this.container = container;
    this.title = title;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceEntryBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // A non-null parent gives the row its layout parameters without attaching it. Attaching
    // happens only when attachToParent is true.
    final View root = inflater.inflate(R.layout.item_preference_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceEntryBinding bind(@NonNull final View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.SettingsListItem_check_box;
      final ImageView checkBox = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.chevron;
      final ImageView chevron = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
        break missingId;
      }

      id = R.id.description;
      final TextView description = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // The container is the root view itself. ViewBindings.findChildViewById searches only the
      // root's children, so the root cannot be found by id and is cast directly. No lookup
      // happens, so id is not changed here.
      final RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.title;
      final TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView and container end up holding the same RelativeLayout, once privately and once as
      // a public field.
      return new PreferenceEntryBinding((RelativeLayout) rootView, checkBox, chevron, description,
          container, title);
    }
    // Reached only by a break, so the message names whichever of the four ids came back null.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
