/*
 * Binds an existing LinearLayout root offering two call-method options, cell service and Wi-Fi
 * data, each a LinearLayout with its own checkmark ImageView. There is no inflate method, so
 * callers must already hold the root view and pass it to bind. bind resolves the four children and
 * throws a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class CallMethodBinding2 {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cellServiceOption;

  @NonNull
  public final LinearLayout wifiDataOption;

  @NonNull
  public final ImageView cellServiceCheckmark;

  @NonNull
  public final ImageView wifiCheckmark;

  private CallMethodBinding2(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cellServiceOption, @NonNull LinearLayout wifiDataOption,
      @NonNull ImageView cellServiceCheckmark, @NonNull ImageView wifiCheckmark) {
    this.rootView = rootView;
    this.cellServiceOption = cellServiceOption;
    this.wifiDataOption = wifiDataOption;
    this.cellServiceCheckmark = cellServiceCheckmark;
    this.wifiCheckmark = wifiCheckmark;
  }

  @NonNull
  public static CallMethodBinding2 bind(@NonNull View rootView) {
    int id;
    // The two option rows are looked up before their checkmarks, so if cell_service_checkmark and
    // wifi_checkmark are both absent the error names cell_service_checkmark.
    missingId: {
      id = R.id.CallMethod_cell_service;
      LinearLayout cellServiceOption = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (cellServiceOption == null) {
        break missingId;
      }

      id = R.id.CallMethod_wifi_data;
      LinearLayout wifiDataOption = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (wifiDataOption == null) {
        break missingId;
      }

      id = R.id.cell_service_checkmark;
      ImageView cellServiceCheckmark = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cellServiceCheckmark == null) {
        break missingId;
      }

      id = R.id.wifi_checkmark;
      ImageView wifiCheckmark = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (wifiCheckmark == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException, only after all
      // four children were found.
      return new CallMethodBinding2((LinearLayout) rootView, cellServiceOption, wifiDataOption,
          cellServiceCheckmark, wifiCheckmark);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
