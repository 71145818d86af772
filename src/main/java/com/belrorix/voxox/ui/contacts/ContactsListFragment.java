/*
 * Shows the contacts screen with three segments that share one search bar. All and Favourites put
 * a ContactFilter of the segment and the search text into ContactListViewModel, and showContacts
 * renders its LiveData. Extensions inflates a second list on first use, backed by
 * PhoneLookupViewModel and keyed by the same text. setFilter and showExtensions switch which list
 * is visible and which segment is selected, and the search watcher sends new text to the model of
 * the selected segment.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belrorix.cloudphone.R;

import java.util.ArrayList;
import java.util.List;

import account.AccountManager;
import app.adapter.ContactExtensionAdapter;
import app.adapter.ContactSearchAdapter;
import app.binding.ContactListAddressBookBinding;
import app.binding.ContactListParentBinding;
import app.binding.ExtensionsBinding;
import app.domain.ContactItem;
import app.search.ContactSuggestion;
import app.util.AnalyticsTracker;
import com.belrorix.voxox.sip.SipCallsStateMachine;
import permissions.PermissionChecker;

/**
 * The contacts list: device contacts that have a number, all or favourites, filtered by the
 * search text; picking one opens its contact info. The Extensions segment lists the company's
 * extensions instead, filtered by the same text; picking one calls it.
 */
public class ContactsListFragment extends Fragment {

    public interface ContactSelectionListener {
        void onContactSelected(ContactSuggestion contact);
    }

    /**
     * Request code sent with the contacts permission request from the no-permission view.
     */
    static final int REQUEST_CONTACTS_PERMISSION = 5002;
    private static final int REQUEST_NEW_CONTACT = 5003;

    private ContactListParentBinding parent;
    private ContactListAddressBookBinding list;
    private ContactListViewModel viewModel;
    /**
     * Both stay null until the Extensions segment is first opened; the binding is reset with every
     * new view.
     */
    private ExtensionsBinding extensions;
    private PhoneLookupViewModel extensionsModel;

    private final ContactSelectionListener selectionListener = contact -> {
        Intent intent = new Intent(requireContext(), ContactInfoActivity.class);
        // The contact id has to be a decimal integer; any other text makes Integer.parseInt throw
        // NumberFormatException.
        intent.putExtra("AndroidId", Integer.parseInt(contact.getContactId()));
        startActivity(intent);
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = ContactListParentBinding.inflate(inflater, container, false);
        // A new view means any earlier extensions binding belongs to the old one, so it is dropped
        // and inflated again when needed.
        extensions = null;
        list = ContactListAddressBookBinding.inflate(inflater, parent.fragmentContainer, true);
        list.contactsList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        parent.contacts.setOnClickListener(v -> setFilter(MessageStore.FilterType.ALL));
        parent.favoriteContacts.setOnClickListener(v -> setFilter(MessageStore.FilterType.FAVORITE));
        parent.extensions.setOnClickListener(v -> showExtensions());
        parent.searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The selected segment decides where the text goes, so typing never reloads the
                // hidden list.
                if (parent.extensions.isSelected()) {
                    extensionsModel.setKey(getSearchQuery());
                } else {
                    // Applying the current segment again carries the new text into the filter.
                    setFilter(viewModel.getFilterType());
                }
            }
        });
        list.noPermission.permissionActionButton.setOnClickListener(v -> PermissionChecker.requestPermissions(
                requireActivity(), getString(R.string.contacts_permission_rationale),
                REQUEST_CONTACTS_PERMISSION, AccountManager.getContactsPermission()));
        list.addNewContact.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI), REQUEST_NEW_CONTACT));
        return parent.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The view model is created after onCreateView, so the listeners set up there reach it
        // only later, on user input.
        viewModel = new ViewModelProvider(this).get(ContactListViewModel.class);
        viewModel.observeContacts().observe(getViewLifecycleOwner(), this::showContacts);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back, for example from contact info, reloads the contacts with the current text;
        // the extensions list is left as it is.
        if (!parent.extensions.isSelected()) {
            setFilter(viewModel.getFilterType());
        }
    }

    private void setFilter(MessageStore.FilterType type) {
        parent.contacts.setSelected(type == MessageStore.FilterType.ALL);
        parent.favoriteContacts.setSelected(type == MessageStore.FilterType.FAVORITE);
        parent.extensions.setSelected(false);
        list.getRoot().setVisibility(View.VISIBLE);
        if (extensions != null) {
            extensions.getRoot().setVisibility(View.GONE);
        }
        // The filter gets null in place of empty search text.
        viewModel.setFilter(new ContactListRepository.ContactFilter(type, getSearchQuery()));
    }

    private void showExtensions() {
        parent.contacts.setSelected(false);
        parent.favoriteContacts.setSelected(false);
        parent.extensions.setSelected(true);
        list.getRoot().setVisibility(View.GONE);
        // The list is inflated and observed only once per view; later calls just show it and pass
        // the key again.
        if (extensions == null) {
            extensions = ExtensionsBinding.inflate(getLayoutInflater(), parent.fragmentContainer, true);
            extensions.extensions.setLayoutManager(new LinearLayoutManager(requireContext()));
            extensionsModel = new ViewModelProvider(this).get(PhoneLookupViewModel.class);
            extensionsModel.observeResults().observe(getViewLifecycleOwner(), this::showExtensions);
        }
        extensions.getRoot().setVisibility(View.VISIBLE);
        extensionsModel.setKey(getSearchQuery());
    }

    private void showExtensions(List<ContactItem> items) {
        // The empty view shows when the lookup returns no items, and each result gets a new
        // adapter in place of the old one.
        extensions.extensionsEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        extensions.extensions.setAdapter(new ContactExtensionAdapter(items, this::callExtension));
    }

    private void callExtension(ContactItem contact) {
        // The extension is dialled as it is stored, with an unknown call source.
        SipCallsStateMachine.INSTANCE.placeCallWithListener(requireActivity(), contact.getExtension(),
                AnalyticsTracker.CallSource.UNKNOWN);
    }

    private void showContacts(List<ContactSuggestion> contacts) {
        // Without the permission only the no-permission view shows. With it, an empty result shows
        // the favourites empty view in Favourites and the general empty view otherwise; for
        // example permitted, no rows and All selected shows contactsListEmpty.
        boolean permitted = PermissionChecker.hasPermission(requireContext(), AccountManager.getContactsPermission());
        boolean empty = contacts == null || contacts.isEmpty();
        boolean favourites = viewModel.getFilterType() == MessageStore.FilterType.FAVORITE;
        list.noPermission.getRoot().setVisibility(permitted ? View.GONE : View.VISIBLE);
        list.contactsListEmpty.setVisibility(permitted && empty && !favourites ? View.VISIBLE : View.GONE);
        list.favoriteEmpty.getRoot().setVisibility(permitted && empty && favourites ? View.VISIBLE : View.GONE);
        // A null result becomes an empty list, and the adapter always gets its own copy.
        list.contactsList.setAdapter(new ContactSearchAdapter(this, new ArrayList<>(empty ? new ArrayList<>() : contacts)));
    }

    public String getSearchQuery() {
        String text = parent.searchBar.getText().toString();
        // Empty text gives null, so filters and lookups never receive an empty string.
        return TextUtils.isEmpty(text) ? null : text;
    }

    public ContactSelectionListener getSelectionListener() {
        return selectionListener;
    }

    /** Called by the host for results and permission grants; a new contact or a grant reloads the list. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The repository is refreshed on every call, whatever the request and result codes.
        ContactListRepository.INSTANCE.refresh();
    }
}
