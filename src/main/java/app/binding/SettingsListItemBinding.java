/*
 * Binds a settings list row that already exists in a view tree. There is no inflate method, only
 * bind. CallMethodBinding uses it for the included mobile number row. bind resolves four children
 * whose ids carry the SettingsListItem_ prefix, and throws a NullPointerException naming the first
 * one missing.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class SettingsListItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView checkBox;

  @NonNull
  public final TextView detailsLabel;

  @NonNull
  public final ImageView rightArrow;

  @NonNull
  public final TextView titleLabel;

  private SettingsListItemBinding(@NonNull final RelativeLayout rootView,
      @NonNull final ImageView checkBox, @NonNull final TextView detailsLabel,
      @NonNull final ImageView rightArrow, @NonNull final TextView titleLabel) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.detailsLabel = detailsLabel;
    this.rightArrow = rightArrow;
    this.titleLabel = titleLabel;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsListItemBinding bind(@NonNull final View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The lookups search only the children of the given view, so ids that are repeated elsewhere
      // on a screen do not clash.
      id = R.id.SettingsListItem_check_box;
      final ImageView checkBox = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.SettingsListItem_details_label;
      final TextView detailsLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailsLabel == null) {
        break missingId;
      }

      id = R.id.SettingsListItem_right_arrow_image;
      final ImageView rightArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      id = R.id.SettingsListItem_title_label;
      final TextView titleLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      // The view passed in must be a RelativeLayout, and it becomes the value returned by getRoot.
      return new SettingsListItemBinding((RelativeLayout) rootView, checkBox, detailsLabel,
          rightArrow, titleLabel);
    }
    // id holds the failed lookup. If the arrow image is absent, for example, the message names
    // SettingsListItem_right_arrow_image.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
