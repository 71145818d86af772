/*
 * Wraps the fragment_extensions layout as final typed fields: a LinearLayout root holding a
 * RecyclerView, an empty-state LinearLayout, an info TextView and a further info layout. Only a
 * three-argument inflate is offered, so callers must pass a parent (or null) and the attach flag.
 * It inflates and then delegates to bind, which resolves the four children in order and throws a
 * NullPointerException naming the first absent ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class ExtensionsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyStateExtensionInfo;

  @NonNull
  public final RecyclerView extensions;

  @NonNull
  public final LinearLayout extensionsEmpty;

  @NonNull
  public final LinearLayout moreExtensionsInfoLayout;

  private ExtensionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emptyStateExtensionInfo, @NonNull RecyclerView extensions,
      @NonNull LinearLayout extensionsEmpty, @NonNull LinearLayout moreExtensionsInfoLayout) {
    this.rootView = rootView;
    this.emptyStateExtensionInfo = emptyStateExtensionInfo;
    this.extensions = extensions;
    this.extensionsEmpty = extensionsEmpty;
    this.moreExtensionsInfoLayout = moreExtensionsInfoLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtensionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is detached and uses the parent only for layout parameters. When attachToParent is
    // true, the root is added to the parent afterward, so the parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_extensions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtensionsBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its resource name.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with id still
    // holding the ID that was not found. For example, a missing extensions_empty leaves id at
    // R.id.extensions_empty.
    missingId: {
      id = R.id.empty_state_extension_info;
      TextView emptyStateExtensionInfo = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateExtensionInfo == null) {
        break missingId;
      }

      id = R.id.extensions;
      RecyclerView extensions = ViewBindings.findChildViewById(rootView, id);
      if (extensions == null) {
        break missingId;
      }

      id = R.id.extensions_empty;
      LinearLayout extensionsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (extensionsEmpty == null) {
        break missingId;
      }

      id = R.id.more_extensions_info_layout;
      LinearLayout moreExtensionsInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (moreExtensionsInfoLayout == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type fails here with
      // ClassCastException.
      return new ExtensionsBinding((LinearLayout) rootView, emptyStateExtensionInfo, extensions,
          extensionsEmpty, moreExtensionsInfoLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
