/*
 * Holds direct references to the nine views of one conversation row, so code filling the row does
 * not search the view tree again. inflate builds the row from its layout and passes it to bind.
 * bind looks up each child by id and returns a binding only when every lookup succeeds; otherwise
 * it throws an exception naming the first id it could not find. The views are found once, at bind
 * time, and the final fields keep pointing at those same objects for the life of the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

/**
 * One conversation row: the avatar block, and the name, last message, time and new-item mark.
 */
public final class MessagesSummaryItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout avatarLayout;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView initial;

  @NonNull
  public final LinearLayout mainInfoLayout;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView arrivalTime;

  @NonNull
  public final View newItem;

  private MessagesSummaryItemBinding(@NonNull final LinearLayout rootView, @NonNull final FrameLayout avatarLayout, @NonNull final ImageView avatar, @NonNull final TextView initial, @NonNull final LinearLayout mainInfoLayout, @NonNull final TextView displayName, @NonNull final TextView message, @NonNull final TextView arrivalTime, @NonNull final View newItem) {
    this.rootView = rootView;
    this.avatarLayout = avatarLayout;
    this.avatar = avatar;
    this.initial = initial;
    this.mainInfoLayout = mainInfoLayout;
    this.displayName = displayName;
    this.message = message;
    this.arrivalTime = arrivalTime;
    this.newItem = newItem;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static MessagesSummaryItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The inflater is told not to attach, so when a parent is given it only supplies the root's
    // layout parameters; attaching is done by hand just below.
    final View root = inflater.inflate(R.layout.messages_summary_item, parent, false);
    // attachToParent set to true requires a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessagesSummaryItemBinding bind(@NonNull final View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this labelled block and skips the return, with id still
    // holding the id that was not found. The lookups run in the order written, so the first
    // missing view in that order is the one reported.
    missingId: {
      id = R.id.avatar_layout;
      final FrameLayout avatarLayout = ViewBindings.findChildViewById(rootView, id);
      if (avatarLayout == null) {
        break missingId;
      }

      id = R.id.avatar;
      final ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.initial;
      final TextView initial = ViewBindings.findChildViewById(rootView, id);
      if (initial == null) {
        break missingId;
      }

      id = R.id.main_info_layout;
      final LinearLayout mainInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainInfoLayout == null) {
        break missingId;
      }

      id = R.id.display_name;
      final TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.message;
      final TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.arrival_time;
      final TextView arrivalTime = ViewBindings.findChildViewById(rootView, id);
      if (arrivalTime == null) {
        break missingId;
      }

      id = R.id.new_item;
      final View newItem = ViewBindings.findChildViewById(rootView, id);
      if (newItem == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The cast requires the root to be a
      // LinearLayout; any other root type throws ClassCastException here instead of the
      // missing-view error.
      return new MessagesSummaryItemBinding((LinearLayout) rootView, avatarLayout, avatar, initial, mainInfoLayout, displayName, message, arrivalTime, newItem);
    }
    // getResourceName turns the stored numeric id into its package:type/entry name, so the message
    // shows a name rather than a number.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
