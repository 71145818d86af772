/*
 * Binds an existing LinearLayout root holding an environment-chooser Button and a version
 * TextView. bind is the only way to get an instance and throws a NullPointerException naming the
 * first id it cannot find.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class EnvironmentChooserBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button environmentChooser;

  @NonNull
  public final TextView version;

  private EnvironmentChooserBinding(@NonNull LinearLayout rootView,
      @NonNull Button environmentChooser, @NonNull TextView version) {
    this.rootView = rootView;
    this.environmentChooser = environmentChooser;
    this.version = version;
  }

  @NonNull
  public static EnvironmentChooserBinding bind(@NonNull View rootView) {
    int id;
    // The button is checked first, so if both views are absent the error names
    // environment_chooser.
    missingId: {
      id = R.id.environment_chooser;
      Button environmentChooser = (Button) ViewBindings.findChildViewById(rootView, id);
      if (environmentChooser == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // Casting rootView to LinearLayout throws ClassCastException for any other root type.
      return new EnvironmentChooserBinding((LinearLayout) rootView, environmentChooser, version);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
