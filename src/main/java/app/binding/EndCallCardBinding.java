/*
 * Exposes the end-call card activity's avatar image and its duration and name text views. Either
 * inflate overload builds the layout detached and passes its root to bind. bind resolves the three
 * ids in order and throws with the resource name of the first one it does not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class EndCallCardBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView callDuration;

  @NonNull
  public final TextView name;

  private EndCallCardBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatar,
      @NonNull TextView callDuration, @NonNull TextView name) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.callDuration = callDuration;
    this.name = name;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EndCallCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is not attached and gets no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EndCallCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return this layout's root, which bind needs.
    View root = inflater.inflate(R.layout.activity_end_call_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EndCallCardBinding bind(@NonNull View rootView) {
    // The value left here after a break identifies the failed lookup; e.g. if avatar is found and
    // call_duration is absent, the message names call_duration and name is never searched.
    int id;
    missingId: {
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.call_duration;
      TextView callDuration = ViewBindings.findChildViewById(rootView, id);
      if (callDuration == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws ClassCastException otherwise.
      return new EndCallCardBinding((LinearLayout) rootView, avatar, callDuration, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
