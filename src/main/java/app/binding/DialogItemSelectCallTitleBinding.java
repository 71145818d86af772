/*
 * Binds a small dialog title layout with name and number TextViews under a LinearLayout root.
 * inflate exists only in the three-argument form, so callers always state the parent and whether
 * to attach. bind finds both TextViews and throws a NullPointerException naming the first missing
 * id.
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

public final class DialogItemSelectCallTitleBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView numberText;

  private DialogItemSelectCallTitleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView nameText, @NonNull TextView numberText) {
    this.rootView = rootView;
    this.nameText = nameText;
    this.numberText = numberText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root is inflated unattached and only added with addView when attachToParent is true, which
   * then requires a non-null parent.
   */
  @NonNull
  public static DialogItemSelectCallTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_item_select_call_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemSelectCallTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.name;
      TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.number;
      TextView numberText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (numberText == null) {
        break missingId;
      }

      return new DialogItemSelectCallTitleBinding((LinearLayout) rootView, nameText, numberText);
    }
    // id is R.id.name if the name view was missing, otherwise R.id.number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
