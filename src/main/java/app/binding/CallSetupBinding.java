/*
 * Binds the call setup screen. It holds a RecyclerView, a save button, and two included layouts:
 * sync progress and toolbar. Each included layout is wrapped in its own binding. inflate hands the
 * inflated root to bind. bind resolves the four children in order and throws a
 * NullPointerException naming the first one that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class CallSetupBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button save;

  @NonNull
  public final SingleRootLayoutBinding syncProgress;

  @NonNull
  public final ToolbarBinding toolbar;

  private CallSetupBinding(@NonNull final LinearLayout rootView,
      @NonNull final RecyclerView recyclerView, @NonNull final Button save,
      @NonNull final SingleRootLayoutBinding syncProgress, @NonNull final ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.save = save;
    this.syncProgress = syncProgress;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallSetupBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallSetupBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // With attachToParent true, the root is added to parent after inflation, so parent must then
    // be non-null.
    final View root = inflater.inflate(R.layout.activity_call_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallSetupBinding bind(@NonNull final View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.recyclerView;
      final RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.save;
      final Button save = (Button) ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.sync_progress;
      // sync_progress is wrapped as a SingleRootLayoutBinding rather than cast to ProgressBar as
      // it is in AddReachmeNumberBinding. Callers reach its content through that binding.
      final View syncProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }
      final SingleRootLayoutBinding binding_syncProgress = SingleRootLayoutBinding.bind(syncProgress);

      id = R.id.toolbar;
      final View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      final ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The RecyclerView is only located here. Setting its adapter or layout manager is left to
      // the caller.
      return new CallSetupBinding((LinearLayout) rootView, recyclerView, save,
          binding_syncProgress, binding_toolbar);
    }
    // id still holds the step that broke out. For example, a layout without save yields a message
    // that names save's resource.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
