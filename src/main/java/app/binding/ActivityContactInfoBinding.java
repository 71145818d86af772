/*
 * Exposes the nine children of a contact-info layout, rooted in a LinearLayout, as final typed
 * fields: two avatar images, name and company text, header and items containers, a RecyclerView, a
 * NestedScrollView and the toolbar binding. Callers get an instance from inflate, which inflates
 * detached and then optionally attaches, or from bind on an existing root. bind performs the
 * lookups one after another and stops at the first absent id, reporting it by name in a
 * NullPointerException, so a partly filled binding is never built.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class ActivityContactInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final ImageView avatarFullSizeImage;

  @NonNull
  public final TextView companyText;

  @NonNull
  public final LinearLayout headerLayout;

  /**
   * itemsRecyclerView comes from R.id.items, while itemsLayout comes from R.id.itemsLayout. The
   * field names do not follow the ids one to one, so check bind before renaming either.
   */
  @NonNull
  public final RecyclerView itemsRecyclerView;

  @NonNull
  public final LinearLayout itemsLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final ToolbarBinding toolbar;

  private ActivityContactInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView avatarImage, @NonNull ImageView avatarFullSizeImage,
      @NonNull TextView companyText, @NonNull LinearLayout headerLayout,
      @NonNull RecyclerView itemsRecyclerView, @NonNull LinearLayout itemsLayout,
      @NonNull TextView nameText, @NonNull NestedScrollView nestedScrollView,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.avatarFullSizeImage = avatarFullSizeImage;
    this.companyText = companyText;
    this.headerLayout = headerLayout;
    this.itemsRecyclerView = itemsRecyclerView;
    this.itemsLayout = itemsLayout;
    this.nameText = nameText;
    this.nestedScrollView = nestedScrollView;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches; attaching happens afterwards through addView, so parent must be
   * non-null when attachToParent is true.
   */
  @NonNull
  public static ActivityContactInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_contact_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup. This order decides which id the error names when
    // several are missing: if both name and toolbar are absent, name is reported because it is
    // looked up first.
    missingId: {
      id = R.id.avatar;
      ImageView avatarImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.avatarFullSize;
      ImageView avatarFullSizeImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatarFullSizeImage == null) {
        break missingId;
      }

      id = R.id.company;
      TextView companyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (companyText == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.items;
      RecyclerView itemsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (itemsRecyclerView == null) {
        break missingId;
      }

      id = R.id.itemsLayout;
      LinearLayout itemsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemsLayout == null) {
        break missingId;
      }

      id = R.id.name;
      TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      // The cast checks the found view's class at runtime and throws ClassCastException if the
      // layout has another widget under this id.
      NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // rootView is cast to LinearLayout only here, after all nine lookups succeeded.
      return new ActivityContactInfoBinding((LinearLayout) rootView, avatarImage, avatarFullSizeImage,
          companyText, headerLayout, itemsRecyclerView, itemsLayout, nameText, nestedScrollView,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
