/*
 * Shows a list of contacts with an initial, a display name and an extension, and reports the
 * tapped contact to a ContactPickListener. The adapter keeps the caller's list by reference.
 * Changes to that list show only after the caller makes a matching notify call.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.cloudphone.R;

import app.binding.ExtensionItemBinding;
import app.domain.ContactItem;

import java.util.List;

public class ContactExtensionAdapter extends RecyclerView.Adapter<ContactExtensionAdapter.ContactExtensionViewHolder> {
    private final List<ContactItem> contacts;
    private final ContactPickListener listener;

    public ContactExtensionAdapter(List<ContactItem> contacts, ContactPickListener listener) {
        this.contacts = contacts;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ContactExtensionViewHolder holder, int position) {
        ContactItem contact = this.contacts.get(position);
        // The initial is the first character of getName. Every contact must have a name of at
        // least one character, or substring throws.
        holder.binding.initial.setText(contact.getName().substring(0, 1));
        holder.binding.displayName.setText(contact.getDisplayName());
        // The extension is inserted into a localized format string instead of being shown raw.
        holder.binding.extension.setText(holder.itemView.getContext().getString(R.string.contact_list_ext_abbrev, contact.getExtension()));
    }

    @Override
    public ContactExtensionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ContactExtensionViewHolder(ExtensionItemBinding.inflate(inflater, parent, false));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public interface ContactPickListener {

        void onContactSelected(ContactItem contact);
    }

    final class ContactExtensionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ExtensionItemBinding binding;

        public ContactExtensionViewHolder(ExtensionItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Only the display name responds to taps, not the whole row.
            binding.displayName.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getBindingAdapterPosition();
            // Guards against a holder that is no longer bound and against a list that has shrunk
            // since binding.
            if (pos != RecyclerView.NO_POSITION && pos < contacts.size()) {
                listener.onContactSelected(contacts.get(pos));
            }
        }
    }
}
