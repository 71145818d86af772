/*
 * Wraps the inflated call-setup layout, whose root must be a LinearLayout, in an object that
 * exposes its children as typed final fields. Both inflate overloads end in bind. bind looks up
 * each child by id in a fixed order and throws a NullPointerException naming the first id it
 * cannot find, so an instance only exists once every child was found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class ActivityCallSetupPerCallBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView dummyView;

  @NonNull
  public final Button placeCallButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ProgressBar syncProgress;

  /**
   * A nested binding, built in bind by passing the view found under R.id.toolbar to
   * ToolbarBinding.bind, which casts it to Toolbar.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private ActivityCallSetupPerCallBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelButton, @NonNull TextView dummyView, @NonNull Button placeCallButton,
      @NonNull RecyclerView recyclerView, @NonNull ProgressBar syncProgress,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.dummyView = dummyView;
    this.placeCallButton = placeCallButton;
    this.recyclerView = recyclerView;
    this.syncProgress = syncProgress;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallSetupPerCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false, so parent only supplies layout params, then attaches with
   * addView when asked. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static ActivityCallSetupPerCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_call_setup_per_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallSetupPerCallBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, and a null result breaks out of this block, so
    // afterwards id still holds the first missing id. For example, cancel found but dummyView
    // absent leaves id at R.id.dummyView.
    missingId: {
      id = R.id.cancel;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.dummyView;
      TextView dummyView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dummyView == null) {
        break missingId;
      }

      id = R.id.place_call;
      Button placeCallButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (placeCallButton == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.sync_progress;
      ProgressBar syncProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root cast runs last, so a root that is not a LinearLayout throws ClassCastException
      // only after all children were found.
      return new ActivityCallSetupPerCallBinding((LinearLayout) rootView, cancelButton, dummyView,
          placeCallButton, recyclerView, syncProgress, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
