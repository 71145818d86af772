/*
 * Shows contact search results, highlights the matched part of each display name, and draws an
 * avatar from a photo or from a number. Taps go to the fragment's selection listener. The search
 * query, the listener and the highlight style are read from the fragment once in the constructor,
 * so a new query needs a new adapter. It also acts as a SectionIndexer, giving the first character
 * of each name as its section.
 */
package app.adapter;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.ui.contacts.ContactsListFragment;

import app.binding.ContactListItemBinding;
import app.search.ContactSuggestion;
import app.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ContactSearchAdapter extends RecyclerView.Adapter<ContactSearchAdapter.ContactSearchViewHolder> implements SectionIndexer {

    private final ArrayList<ContactSuggestion> items;

    private final String query;

    private final ContactsListFragment.ContactSelectionListener listener;

    private final TextAppearanceSpan highlightSpan;

    public ContactSearchAdapter(ContactsListFragment fragment, List<ContactSuggestion> items) {
        // The caller must pass an ArrayList, because any other List type makes this cast throw
        // ClassCastException. The list is kept by reference, not copied.
        this.items = (ArrayList<ContactSuggestion>) items;
        query = fragment.getSearchQuery();
        listener = fragment.getSelectionListener();
        highlightSpan = new TextAppearanceSpan(fragment.getActivity(), R.style.searchTextHiglight);
    }

    /**
     * Matches case-insensitively by lowercasing both sides with the default locale. Returns -1
     * when the query is null, empty or not found. Example: the name "Anna Smith" and the query
     * "SM" lower to "anna smith" and "sm", which gives index 5.
     */
    private int findQueryIndex(String displayName) {
        if (!TextUtils.isEmpty(query)) {
            return displayName.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(ContactSearchViewHolder holder, int position) {
        ContactSuggestion contact = items.get(position);

        int queryIndex = findQueryIndex(contact.getDisplayName());
        if (queryIndex == -1) {
            holder.binding.displayName.setText(contact.getDisplayName());
        } else {
            SpannableString span = new SpannableString(contact.getDisplayName());
            // Highlights exactly as many characters as the query has, starting at the match. For
            // the example above, that is characters 5 to 7, end exclusive.
            span.setSpan(highlightSpan, queryIndex, queryIndex + query.length(), 0);
            holder.binding.displayName.setText(span);
        }

        String number = contact.getNumber();
        String photoUri = contact.getPhotoUri();
        // A number-based avatar is used only when there is no photo URI but there is a number.
        // Every other case, including both being empty, takes the photo path.
        if (TextUtils.isEmpty(photoUri) && !TextUtils.isEmpty(number)) {
            AvatarHelper.showForNumber(holder.binding.avatar, holder.binding.initial, number);
        } else {
            AvatarHelper.showPhoto(holder.binding.avatar, holder.binding.initial, photoUri);
        }
    }

    @Override
    public String getSectionText(int position) {
        String sectionText = "";
        ContactSuggestion contact = items.get(position);
        if (contact != null) {
            // A null entry yields an empty section. A non-null contact needs a non-empty display
            // name, or substring throws.
            sectionText = contact.getDisplayName().substring(0, 1);
        }

        return sectionText;
    }

    @Override
    public ContactSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ContactSearchViewHolder(ContactListItemBinding.inflate(inflater, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    final class ContactSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ContactListItemBinding binding;

        public ContactSearchViewHolder(ContactListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.displayName.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && pos < items.size()) {
                listener.onContactSelected(items.get(pos));
            }
        }
    }
}
