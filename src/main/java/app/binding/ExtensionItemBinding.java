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

/**
 * One extension row: the initial, the display name and the extension number.
 */
public final class ExtensionItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView initial;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final TextView extension;

  private ExtensionItemBinding(@NonNull final LinearLayout rootView, @NonNull final TextView initial, @NonNull final TextView displayName, @NonNull final TextView extension) {
    this.rootView = rootView;
    this.initial = initial;
    this.displayName = displayName;
    this.extension = extension;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtensionItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.extension_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtensionItemBinding bind(@NonNull final View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.initial;
      final TextView initial = ViewBindings.findChildViewById(rootView, id);
      if (initial == null) {
        break missingId;
      }

      id = R.id.display_name;
      final TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.extension;
      final TextView extension = ViewBindings.findChildViewById(rootView, id);
      if (extension == null) {
        break missingId;
      }

      return new ExtensionItemBinding((LinearLayout) rootView, initial, displayName, extension);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
