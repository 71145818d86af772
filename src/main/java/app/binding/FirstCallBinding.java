/*
 * Binds the activity_first_call layout, whose root is a ScrollView. It exposes a close image
 * button, a place-call button, a title and a nested CallMethodBinding2 for the included
 * call_methods block. Both inflate overloads feed bind. bind resolves call_methods first and wraps
 * it in its own binding, then checks the remaining three children and throws naming the first
 * missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class FirstCallBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Nested binding for the included call_methods view.
   */
  @NonNull
  public final CallMethodBinding2 callMethods;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final Button placeCall;

  @NonNull
  public final TextView title;

  private FirstCallBinding(@NonNull ScrollView rootView, @NonNull CallMethodBinding2 callMethods,
      @NonNull ImageButton close, @NonNull Button placeCall, @NonNull TextView title) {
    this.rootView = rootView;
    this.callMethods = callMethods;
    this.close = close;
    this.placeCall = placeCall;
    this.title = title;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FirstCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirstCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached. Attaching happens through addView when requested, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_first_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirstCallBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its resource name.
    int id;
    missingId: {
      id = R.id.call_methods;
      View callMethods = ViewBindings.findChildViewById(rootView, id);
      if (callMethods == null) {
        break missingId;
      }
      // This wrapping happens before the later lookups, so an exception inside
      // CallMethodBinding2.bind surfaces before a missing close, place_call or title would be
      // reported.
      CallMethodBinding2 binding_callMethods = CallMethodBinding2.bind(callMethods);

      id = R.id.close;
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.place_call;
      Button placeCall = ViewBindings.findChildViewById(rootView, id);
      if (placeCall == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView.
      return new FirstCallBinding((ScrollView) rootView, binding_callMethods, close, placeCall,
          title);
    }
    // Reached only through a break, with id still set to the value assigned just before the
    // failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
