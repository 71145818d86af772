/*
 * Binds a preference section header, which holds just a title text inside a LinearLayout root.
 * inflate requires an explicit parent and attach choice and then calls bind. bind throws a
 * NullPointerException that names settings_section_title if that view is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class PreferenceSectionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sectionTitle;

  private PreferenceSectionBinding(@NonNull final LinearLayout rootView,
      @NonNull final TextView sectionTitle) {
    this.rootView = rootView;
    this.sectionTitle = sectionTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceSectionBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing the parent while attach is false sets the layout parameters. attachToParent true
    // then adds the row, which needs a non-null parent.
    final View root = inflater.inflate(R.layout.item_preference_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceSectionBinding bind(@NonNull final View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.settings_section_title;
      final TextView sectionTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      // The root cast runs only after the title is found. A root that is not a LinearLayout throws
      // ClassCastException.
      return new PreferenceSectionBinding((LinearLayout) rootView, sectionTitle);
    }
    // With a single lookup, id can only be settings_section_title at this point.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
