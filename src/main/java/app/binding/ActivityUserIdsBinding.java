/*
 * Provides typed access to a LinearLayout-rooted list screen: a ListView of user ids, a title row
 * with its text and an info ImageButton, a sync progress bar, a placeholder view and the toolbar
 * binding. The layout is inflated detached and optionally attached. bind then looks up all seven
 * children in order and throws a NullPointerException with the resource name of the first one
 * missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class ActivityUserIdsBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so bind casts nothing for it and any widget under R.id.dummyView is
   * accepted.
   */
  @NonNull
  public final View dummyView;

  @NonNull
  public final ImageButton infoButton;

  @NonNull
  public final TextView listitemTitle;

  @NonNull
  public final ProgressBar syncProgress;

  /**
   * titleLayout is found under R.id.title, a different id from the TextView under
   * R.id.listitem_title.
   */
  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final ListView userIds;

  private ActivityUserIdsBinding(@NonNull LinearLayout rootView, @NonNull View dummyView,
      @NonNull ImageButton infoButton, @NonNull TextView listitemTitle,
      @NonNull ProgressBar syncProgress, @NonNull LinearLayout titleLayout,
      @NonNull ToolbarBinding toolbar, @NonNull ListView userIds) {
    this.rootView = rootView;
    this.dummyView = dummyView;
    this.infoButton = infoButton;
    this.listitemTitle = listitemTitle;
    this.syncProgress = syncProgress;
    this.titleLayout = titleLayout;
    this.toolbar = toolbar;
    this.userIds = userIds;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserIdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserIdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflater only uses parent for layout params. The addView
    // below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_user_ids, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserIdsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dummyView;
      View dummyView = ViewBindings.findChildViewById(rootView, id);
      if (dummyView == null) {
        break missingId;
      }

      id = R.id.info;
      ImageButton infoButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.listitem_title;
      TextView listitemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (listitemTitle == null) {
        break missingId;
      }

      id = R.id.sync_progress;
      ProgressBar syncProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      id = R.id.title;
      LinearLayout titleLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar binding is created before the ListView lookup, so it is discarded if userIds
      // then turns out to be missing.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.userIds;
      ListView userIds = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (userIds == null) {
        break missingId;
      }

      return new ActivityUserIdsBinding((LinearLayout) rootView, dummyView, infoButton, listitemTitle,
          syncProgress, titleLayout, binding_toolbar, userIds);
    }
    // For example, with every child present except userIds, id was last set to R.id.userIds and
    // the message ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
