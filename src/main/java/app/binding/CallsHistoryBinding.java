/*
 * Holds typed references to the views of the calls-history fragment layout, so callers need not
 * look each one up by id. inflate builds the view tree and hands its root to bind. bind finds six
 * required children in a fixed order, wraps the included empty-state view in its own binding, and
 * stores everything in final fields. Any child that is not found stops the search and raises an
 * exception naming that child's resource name, so a constructed instance has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrorix.cloudphone.R;

public final class CallsHistoryBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView calls;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final EmptyStateCallsBinding noCallsHistory;

  @NonNull
  public final TextView noCallsHistorySearchResult;

  @NonNull
  public final FloatingActionButton placeNewCall;

  @NonNull
  public final ProgressBar syncProgress;

  private CallsHistoryBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView calls,
      @NonNull LinearLayout emptyState, @NonNull EmptyStateCallsBinding noCallsHistory,
      @NonNull TextView noCallsHistorySearchResult, @NonNull FloatingActionButton placeNewCall,
      @NonNull ProgressBar syncProgress) {
    this.rootView = rootView;
    this.calls = calls;
    this.emptyState = emptyState;
    this.noCallsHistory = noCallsHistory;
    this.noCallsHistorySearchResult = noCallsHistorySearchResult;
    this.placeNewCall = placeNewCall;
    this.syncProgress = syncProgress;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallsHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as this layout's own root, because with true the
    // inflater would return parent instead; parent still supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_calls_history, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallsHistoryBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so after a break it names the view that was not found;
    // e.g. if calls is found but the empty view is not, the message names the platform empty id.
    int id;
    missingId: {
      id = R.id.calls;
      RecyclerView calls = ViewBindings.findChildViewById(rootView, id);
      if (calls == null) {
        break missingId;
      }

      // This uses the platform's android.R.id.empty rather than an app id, so the layout must
      // declare this view with the android-namespace id.
      id = android.R.id.empty;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.noCallsHistory;
      View noCallsHistory = ViewBindings.findChildViewById(rootView, id);
      if (noCallsHistory == null) {
        break missingId;
      }
      // The included view is wrapped by its own binding class; any exception from that bind
      // propagates unchanged rather than going through the missing-id path below.
      EmptyStateCallsBinding binding_noCallsHistory = EmptyStateCallsBinding.bind(noCallsHistory);

      id = R.id.noCallsHistorySearchResult;
      TextView noCallsHistorySearchResult = ViewBindings.findChildViewById(rootView, id);
      if (noCallsHistorySearchResult == null) {
        break missingId;
      }

      id = R.id.placeNewCall;
      FloatingActionButton placeNewCall = ViewBindings.findChildViewById(rootView, id);
      if (placeNewCall == null) {
        break missingId;
      }

      id = R.id.sync_progress;
      ProgressBar syncProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a RelativeLayout, e.g. when
      // bind is given the root of a different layout.
      return new CallsHistoryBinding((RelativeLayout) rootView, calls, emptyState, binding_noCallsHistory, noCallsHistorySearchResult, placeNewCall, syncProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
