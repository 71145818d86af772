/*
 * Binds a tab view whose root is a FrameLayout, not a LinearLayout, holding the tab's text and a
 * counter TextView for new items. Both inflate overloads end in bind. bind resolves the two
 * TextViews and throws a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class TabBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView newItemsCounter;

  @NonNull
  public final TextView text;

  private TabBinding(@NonNull FrameLayout rootView, @NonNull TextView newItemsCounter,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.newItemsCounter = newItemsCounter;
    this.text = text;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no container layout params and stays unattached.
   */
  @NonNull
  public static TabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.new_items_counter;
      TextView newItemsCounter = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (newItemsCounter == null) {
        break missingId;
      }

      // The text field is found under R.id.text1, not under an id named text.
      id = R.id.text1;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root must be a FrameLayout here, or this cast throws ClassCastException.
      return new TabBinding((FrameLayout) rootView, newItemsCounter, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
