/*
 * Exposes the views of the contact-list parent screen: a fragment container, a segmented filter
 * with three buttons, a search field and a neighbouring text view. inflate builds the detached
 * layout tree, adds it to the given parent on request and then delegates to bind. bind resolves
 * seven required children in a fixed order. It stops at the first child it does not find and
 * throws with that child's resource name, so a returned binding never holds a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.ui.views.VoxoxButton;

public final class ContactListParentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LinearLayout segmentedFilter;

  @NonNull
  public final VoxoxButton contacts;

  @NonNull
  public final VoxoxButton extensions;

  @NonNull
  public final VoxoxButton favoriteContacts;

  @NonNull
  public final EditText searchBar;

  @NonNull
  public final TextView searchBarTo;

  private ContactListParentBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull LinearLayout segmentedFilter,
      @NonNull VoxoxButton contacts, @NonNull VoxoxButton extensions,
      @NonNull VoxoxButton favoriteContacts, @NonNull EditText searchBar,
      @NonNull TextView searchBarTo) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.segmentedFilter = segmentedFilter;
    this.contacts = contacts;
    this.extensions = extensions;
    this.favoriteContacts = favoriteContacts;
    this.searchBar = searchBar;
    this.searchBarTo = searchBarTo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactListParentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as this layout's root; parent, when non-null, is used for
    // layout parameters.
    View root = inflater.inflate(R.layout.fragment_contact_list_parent, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; otherwise addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactListParentBinding bind(@NonNull View rootView) {
    // The most recently assigned id is what the exception reports, so the lookup order below
    // decides which id is named when several views are absent; e.g. with both contacts and
    // searchBarTo absent, only contacts is reported.
    int id;
    missingId: {
      id = R.id.ContactsListParent_fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.ContactsListParent_segmented_filter;
      LinearLayout segmentedFilter = ViewBindings.findChildViewById(rootView, id);
      if (segmentedFilter == null) {
        break missingId;
      }

      // The filter buttons are resolved against the whole root tree, not against segmentedFilter.
      id = R.id.contacts;
      VoxoxButton contacts = ViewBindings.findChildViewById(rootView, id);
      if (contacts == null) {
        break missingId;
      }

      id = R.id.extensions;
      VoxoxButton extensions = ViewBindings.findChildViewById(rootView, id);
      if (extensions == null) {
        break missingId;
      }

      id = R.id.favoriteContacts;
      VoxoxButton favoriteContacts = ViewBindings.findChildViewById(rootView, id);
      if (favoriteContacts == null) {
        break missingId;
      }

      id = R.id.searchBar;
      EditText searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.searchBarTo;
      TextView searchBarTo = ViewBindings.findChildViewById(rootView, id);
      if (searchBarTo == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; another root type throws ClassCastException.
      return new ContactListParentBinding((LinearLayout) rootView, fragmentContainer,
          segmentedFilter, contacts, extensions, favoriteContacts, searchBar, searchBarTo);
    }
    // Reached only after a break, when id still holds the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
