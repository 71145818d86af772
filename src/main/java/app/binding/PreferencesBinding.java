/*
 * Binds the fragment_preferences layout, exposing its RelativeLayout root and its single
 * RecyclerView, items. inflate creates the tree, and bind either returns the binding or throws
 * naming the missing items ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class PreferencesBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView items;

  private PreferencesBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView items) {
    this.rootView = rootView;
    this.items = items;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is detached and addView attaches afterward when requested, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferencesBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its resource name.
    int id;
    missingId: {
      id = R.id.items;
      RecyclerView items = ViewBindings.findChildViewById(rootView, id);
      if (items == null) {
        break missingId;
      }

      // Reached only when items was found. The cast requires the root to be a RelativeLayout.
      return new PreferencesBinding((RelativeLayout) rootView, items);
    }
    // With a single lookup, id can only be R.id.items here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
