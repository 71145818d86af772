/*
 * Binds the fragment_messages_summary layout: a RelativeLayout root with a compose
 * FloatingActionButton, the platform empty view, an included empty-state block, a search-result
 * TextView, the messages RecyclerView and a progress bar. inflate creates the tree and passes it
 * to bind, which resolves the six children in order. The included block is found as a plain View
 * and wrapped by EmptyStateMessageBinding.bind. The first missing ID aborts with a
 * NullPointerException naming it.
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

public final class MessagesSummaryBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton composeNewMessage;

  @NonNull
  public final LinearLayout empty;

  /**
   * Nested binding over the view with ID empty_state_layout; the field name differs from the ID.
   */
  @NonNull
  public final EmptyStateMessageBinding emptyState;

  @NonNull
  public final TextView emptyStateSearchResult;

  @NonNull
  public final RecyclerView messagesSummary;

  @NonNull
  public final ProgressBar syncProgress;

  private MessagesSummaryBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton composeNewMessage, @NonNull LinearLayout empty,
      @NonNull EmptyStateMessageBinding emptyState, @NonNull TextView emptyStateSearchResult,
      @NonNull RecyclerView messagesSummary, @NonNull ProgressBar syncProgress) {
    this.rootView = rootView;
    this.composeNewMessage = composeNewMessage;
    this.empty = empty;
    this.emptyState = emptyState;
    this.emptyStateSearchResult = emptyStateSearchResult;
    this.messagesSummary = messagesSummary;
    this.syncProgress = syncProgress;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessagesSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only this three-argument overload exists. Inflation is detached and addView attaches when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_messages_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessagesSummaryBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its resource name.
    int id;
    missingId: {
      id = R.id.composeNewMessage;
      FloatingActionButton composeNewMessage = ViewBindings.findChildViewById(rootView, id);
      if (composeNewMessage == null) {
        break missingId;
      }

      // This is the framework android.R.id.empty, so the LinearLayout in the layout must carry
      // that platform ID rather than an app ID.
      id = android.R.id.empty;
      LinearLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.empty_state_layout;
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // Called only after the null check. Any exception from EmptyStateMessageBinding.bind
      // propagates before the remaining three lookups run.
      EmptyStateMessageBinding binding_emptyState = EmptyStateMessageBinding.bind(emptyState);

      id = R.id.empty_state_search_result;
      TextView emptyStateSearchResult = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateSearchResult == null) {
        break missingId;
      }

      id = R.id.messagesSummary;
      RecyclerView messagesSummary = ViewBindings.findChildViewById(rootView, id);
      if (messagesSummary == null) {
        break missingId;
      }

      id = R.id.sync_progress;
      ProgressBar syncProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root, and the arguments must stay in constructor order.
      return new MessagesSummaryBinding((RelativeLayout) rootView, composeNewMessage, empty,
          binding_emptyState, emptyStateSearchResult, messagesSummary, syncProgress);
    }
    // If empty_state_layout itself is missing, id holds R.id.empty_state_layout here, not an ID
    // inside the included block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
