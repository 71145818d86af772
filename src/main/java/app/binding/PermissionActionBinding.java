/*
 * Binds an existing LinearLayout root that holds one Button under R.id.permissionAction. bind
 * throws a NullPointerException naming that id when the button is absent.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class PermissionActionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button permissionActionButton;

  private PermissionActionBinding(@NonNull LinearLayout rootView,
      @NonNull Button permissionActionButton) {
    this.rootView = rootView;
    this.permissionActionButton = permissionActionButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionActionBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, id always holds R.id.permissionAction when the error path below runs.
    missingId: {
      id = R.id.permissionAction;
      Button permissionActionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (permissionActionButton == null) {
        break missingId;
      }

      // A root of another type fails this LinearLayout cast with ClassCastException after the
      // button was found.
      return new PermissionActionBinding((LinearLayout) rootView, permissionActionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
