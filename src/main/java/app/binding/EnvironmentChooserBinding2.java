/*
 * Inflates the activity_environment_chooser layout and holds typed references to its
 * RelativeLayout root and four required children. Both inflate overloads build the view tree and
 * pass it to bind. bind looks up each child by ID in a fixed order and either returns a fully
 * populated instance or throws, naming the first missing ID. Every field is final and set once in
 * the private constructor, which only bind calls, and only after all lookups are non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class EnvironmentChooserBinding2 {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView api;

  @NonNull
  public final LinearLayout apiLayout;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView title;

  private EnvironmentChooserBinding2(@NonNull RelativeLayout rootView, @NonNull TextView api,
      @NonNull LinearLayout apiLayout, @NonNull ListView list, @NonNull TextView title) {
    this.rootView = rootView;
    this.api = api;
    this.apiLayout = apiLayout;
    this.list = list;
    this.title = title;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnvironmentChooserBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnvironmentChooserBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the parent only supplies layout parameters. The view is
    // added to the parent explicitly below, before bind runs.
    View root = inflater.inflate(R.layout.activity_environment_chooser, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnvironmentChooserBinding2 bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its resource name.
    int id;
    missingId: {
      id = R.id.api;
      TextView api = ViewBindings.findChildViewById(rootView, id);
      if (api == null) {
        break missingId;
      }

      id = R.id.api_layout;
      LinearLayout apiLayout = ViewBindings.findChildViewById(rootView, id);
      if (apiLayout == null) {
        break missingId;
      }

      // This is the platform android.R.id.list, not an app ID, so the layout's ListView must carry
      // that framework ID.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new EnvironmentChooserBinding2((RelativeLayout) rootView, api, apiLayout, list, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
