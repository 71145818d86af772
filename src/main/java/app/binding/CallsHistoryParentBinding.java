/*
 * Gives typed access to the parent calls-history screen: a container frame, a segmented filter row
 * with three buttons, and a search field. inflate creates the layout detached, adds it to the
 * parent on request, then calls bind. bind resolves six required children by id in order and
 * throws on the first one it does not find. The resulting object only exposes the views and keeps
 * no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.ui.views.VoxoxButton;

public final class CallsHistoryParentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LinearLayout segmentedFilter;

  @NonNull
  public final VoxoxButton allActivity;

  @NonNull
  public final VoxoxButton recordedCalls;

  @NonNull
  public final EditText searchBar;

  @NonNull
  public final VoxoxButton voicemail;

  private CallsHistoryParentBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull LinearLayout segmentedFilter,
      @NonNull VoxoxButton allActivity, @NonNull VoxoxButton recordedCalls,
      @NonNull EditText searchBar, @NonNull VoxoxButton voicemail) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.segmentedFilter = segmentedFilter;
    this.allActivity = allActivity;
    this.recordedCalls = recordedCalls;
    this.searchBar = searchBar;
    this.voicemail = voicemail;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallsHistoryParentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns this layout's root, which bind needs;
    // parent still supplies layout parameters and may be null when attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_calls_history_parent, parent, false);
    if (attachToParent) {
      // Because the root is added after inflation, attachToParent true with a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallsHistoryParentBinding bind(@NonNull View rootView) {
    // Tracks the id currently being resolved, so the exception after the labeled block reports
    // exactly the first child that was not found.
    int id;
    missingId: {
      id = R.id.CallsHistoryParent_fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.CallsHistoryParent_segmented_filter;
      LinearLayout segmentedFilter = ViewBindings.findChildViewById(rootView, id);
      if (segmentedFilter == null) {
        break missingId;
      }

      // The three filter buttons are looked up from the root, so they may sit anywhere beneath it,
      // not only inside the segmented filter row.
      id = R.id.allActivity;
      VoxoxButton allActivity = ViewBindings.findChildViewById(rootView, id);
      if (allActivity == null) {
        break missingId;
      }

      id = R.id.recordedCalls;
      VoxoxButton recordedCalls = ViewBindings.findChildViewById(rootView, id);
      if (recordedCalls == null) {
        break missingId;
      }

      id = R.id.searchBar;
      EditText searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.voicemail;
      VoxoxButton voicemail = ViewBindings.findChildViewById(rootView, id);
      if (voicemail == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast requires the layout root to be a
      // LinearLayout.
      return new CallsHistoryParentBinding((LinearLayout) rootView, fragmentContainer,
          segmentedFilter, allActivity, recordedCalls, searchBar, voicemail);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message; it
    // can itself throw if the id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
