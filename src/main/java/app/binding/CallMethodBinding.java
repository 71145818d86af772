/*
 * Binds the call method screen. It holds two selectable rows, cell service and wifi, each with its
 * own check mark image. It also holds an included mobile number row and a toolbar, both wrapped in
 * their own binding classes. Either inflate overload ends in bind. bind finds six children by id,
 * wraps the two included views, and throws a NullPointerException naming the first id it cannot
 * find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class CallMethodBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cellService;

  @NonNull
  public final ImageView cellServiceCheckMark;

  @NonNull
  public final SettingsListItemBinding mobileNumber;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final LinearLayout wifi;

  @NonNull
  public final ImageView wifiCheckmark;

  private CallMethodBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout cellService, @NonNull final ImageView cellServiceCheckMark,
      @NonNull final SettingsListItemBinding mobileNumber, @NonNull final ToolbarBinding toolbar,
      @NonNull final LinearLayout wifi, @NonNull final ImageView wifiCheckmark) {
    this.rootView = rootView;
    this.cellService = cellService;
    this.cellServiceCheckMark = cellServiceCheckMark;
    this.mobileNumber = mobileNumber;
    this.toolbar = toolbar;
    this.wifi = wifi;
    this.wifiCheckmark = wifiCheckmark;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallMethodBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallMethodBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent only supplies layout parameters here. Attachment follows as a separate step and
    // requires a non-null parent.
    final View root = inflater.inflate(R.layout.activity_call_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallMethodBinding bind(@NonNull final View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.cell_service;
      // The rows and their check marks are exposed as separate views. This binding does not link a
      // row to its mark or set which one is shown.
      final LinearLayout cellService = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (cellService == null) {
        break missingId;
      }

      id = R.id.cell_service_check_mark;
      final ImageView cellServiceCheckMark = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cellServiceCheckMark == null) {
        break missingId;
      }

      id = R.id.mobile_number;
      final View mobileNumber = ViewBindings.findChildViewById(rootView, id);
      if (mobileNumber == null) {
        break missingId;
      }
      // The found row view is passed to SettingsListItemBinding.bind. That method searches only
      // inside this row, so its title, details, arrow and check box ids resolve within the row and
      // not across the whole screen.
      final SettingsListItemBinding binding_mobileNumber = SettingsListItemBinding.bind(mobileNumber);

      // id is set again after the nested bind, so a missing toolbar is reported under toolbar and
      // not under mobile_number.
      id = R.id.toolbar;
      final View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      final ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.wifi;
      final LinearLayout wifi = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (wifi == null) {
        break missingId;
      }

      id = R.id.wifi_checkmark;
      final ImageView wifiCheckmark = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (wifiCheckmark == null) {
        break missingId;
      }

      // The root must be a LinearLayout. The two nested bindings are stored in place of their raw
      // views.
      return new CallMethodBinding((LinearLayout) rootView, cellService, cellServiceCheckMark,
          binding_mobileNumber, binding_toolbar, wifi, wifiCheckmark);
    }
    // The label block is left only by break, so this message always names the last id that was
    // assigned. If wifi_checkmark alone is absent, the message names wifi_checkmark.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
