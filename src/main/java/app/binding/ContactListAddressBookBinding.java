/*
 * Binds the address-book contact list layout to typed fields: an add button, the list, its empty
 * placeholder, a title text, and two included sub-layouts, each wrapped in its own binding.
 * inflate produces the detached root, and bind walks the six ids in a fixed order. Included views
 * are located as plain Views and then passed to their binding's bind. A child that is not found
 * ends the walk and raises a NullPointerException whose message carries that id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrorix.cloudphone.R;

public final class ContactListAddressBookBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton addNewContact;

  @NonNull
  public final RecyclerView contactsList;

  @NonNull
  public final LinearLayout contactsListEmpty;

  /**
   * This field holds a nested binding rather than a raw view, so the children of the included
   * layout are reached through it.
   */
  @NonNull
  public final MinimalLinearLayoutBinding favoriteEmpty;

  @NonNull
  public final TextView noDataTitle;

  @NonNull
  public final PermissionActionBinding noPermission;

  private ContactListAddressBookBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton addNewContact, @NonNull RecyclerView contactsList,
      @NonNull LinearLayout contactsListEmpty, @NonNull MinimalLinearLayoutBinding favoriteEmpty,
      @NonNull TextView noDataTitle, @NonNull PermissionActionBinding noPermission) {
    this.rootView = rootView;
    this.addNewContact = addNewContact;
    this.contactsList = contactsList;
    this.contactsListEmpty = contactsListEmpty;
    this.favoriteEmpty = favoriteEmpty;
    this.noDataTitle = noDataTitle;
    this.noPermission = noPermission;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactListAddressBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return this layout's root instead of parent, which may be
    // null here when attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_contact_list_address_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactListAddressBookBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, and its value at the break identifies the failing view; e.g.
    // if addNewContact and contactsList are found but contactsListEmpty is not, the message names
    // contactsListEmpty.
    int id;
    missingId: {
      id = R.id.addNewContact;
      FloatingActionButton addNewContact = ViewBindings.findChildViewById(rootView, id);
      if (addNewContact == null) {
        break missingId;
      }

      id = R.id.contactsList;
      RecyclerView contactsList = ViewBindings.findChildViewById(rootView, id);
      if (contactsList == null) {
        break missingId;
      }

      id = R.id.contactsListEmpty;
      LinearLayout contactsListEmpty = ViewBindings.findChildViewById(rootView, id);
      if (contactsListEmpty == null) {
        break missingId;
      }

      id = R.id.favoriteEmpty;
      // Looked up as a plain View and null-checked before wrapping, so an absent include is
      // reported by its id here instead of failing inside the nested bind.
      View favoriteEmpty = ViewBindings.findChildViewById(rootView, id);
      if (favoriteEmpty == null) {
        break missingId;
      }
      MinimalLinearLayoutBinding binding_favoriteEmpty = MinimalLinearLayoutBinding.bind(favoriteEmpty);

      id = R.id.noDataTitle;
      TextView noDataTitle = ViewBindings.findChildViewById(rootView, id);
      if (noDataTitle == null) {
        break missingId;
      }

      id = R.id.noPermission;
      View noPermission = ViewBindings.findChildViewById(rootView, id);
      if (noPermission == null) {
        break missingId;
      }
      // The same pattern as favoriteEmpty: the include root must be present before its binding's
      // bind is called.
      PermissionActionBinding binding_noPermission = PermissionActionBinding.bind(noPermission);

      // The cast requires a RelativeLayout root; any other root type throws ClassCastException.
      return new ContactListAddressBookBinding((RelativeLayout) rootView, addNewContact, contactsList, contactsListEmpty, binding_favoriteEmpty, noDataTitle, binding_noPermission);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
