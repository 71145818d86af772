/*
 * Shows SMS search results as rows with the sender's international number, the message body with
 * the first match of the search query highlighted, an unread marker, a relative arrival time and
 * an avatar. The adapter keeps its own copy of the messages, and updateItems replaces that copy
 * together with the query and redraws all rows. onBindViewHolder highlights against whatever query
 * updateItems last stored. Taps on a row's avatar and on its main area are reported to the
 * listener with different targets, and long presses on the main area are reported separately.
 */
package app.adapter;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.MessagesSummaryItemBinding;
import app.ui.ContactManager;
import app.util.AppHelper;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.SmsMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactSearchAdapter2 extends RecyclerView.Adapter<ContactSearchAdapter2.ContactViewHolder> {
    private final List<SmsMessage> items = new ArrayList<>();

    private final TextAppearanceSpan highlightSpan;
    private String searchQuery;
    private final ContactActionListener listener;

    public interface ContactActionListener {
        void onContactClick(SmsMessage activeConversation, ContactClickTarget target);
        void onContactLongPress(SmsMessage activeConversation);
    }

    /**
     * Taps on avatarLayout are sent as CONTACT_INFO and taps on mainInfoLayout as MESSAGES_THREAD;
     * the avatar gets no long-press listener.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final MessagesSummaryItemBinding binding;

        public ContactViewHolder(MessagesSummaryItemBinding binding) {
            super(binding.getRootView());
            this.binding = binding;
            this.binding.mainInfoLayout.setOnClickListener(this);
            this.binding.mainInfoLayout.setOnLongClickListener(this);
            this.binding.avatarLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is checked against the current list, so a tap that arrives after
            // updateItems shrank it, or while the item is being removed, reports nothing.
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && position < items.size()) {
                int id = view.getId();
                if (binding.avatarLayout.getId() == id) {
                    listener.onContactClick(items.get(position), ContactClickTarget.CONTACT_INFO);
                } else {
                    listener.onContactClick(items.get(position), ContactClickTarget.MESSAGES_THREAD);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // As in onClick, the long press is dropped unless the position points at a current item.
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && position < items.size()) {
                listener.onContactLongPress(items.get(position));
            }
            // Returning true consumes the long press, so no click is delivered for the same touch.
            return true;
        }
    }

    public ContactSearchAdapter2(View searchItemView, List<SmsMessage> messages, ContactActionListener listener) {
        this.items.addAll(messages);
        this.listener = listener;
        // The view is used only for its context, to build the highlight style; this one span
        // object is reused for every highlighted row.
        highlightSpan = new TextAppearanceSpan(searchItemView.getContext(), R.style.searchTextHiglight);
    }

    /**
     * Both strings are lowercased with the default locale; with a null or empty query the result
     * is -1, so nothing is highlighted. For example, query "lo" in "Hello" gives 3.
     */
    private int indexOfQuery(String text) {
        // Finds the first case-insensitive match of the query
        if (!TextUtils.isEmpty(searchQuery)) {
            return text.toLowerCase(Locale.getDefault()).indexOf(searchQuery.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder viewHolder, int position) {
        Message2 receivedMessage = items.get(position);
        if (null != receivedMessage) {
            // Use ContactManager to perform the actual lookup
            PhoneNumber phNum = ContactManager.INSTANCE.lookupPhoneNumber(receivedMessage.getAddress());
            viewHolder.binding.displayName.setText(phNum.getInternationalNumber());

            // Write the message
            String message = receivedMessage.getBody();
            int pos = indexOfQuery(message);
            if (pos == -1) {
                viewHolder.binding.message.setText(message);
            } else {
                // Highlight the query
                final SpannableString highlighted = new SpannableString(message);
                // The span runs from the match start for the query's length; for "Hello" and "lo"
                // it covers 3 to 5, the letters "lo".
                highlighted.setSpan(highlightSpan, pos, pos + searchQuery.length(), 0);
                viewHolder.binding.message.setText(highlighted);
            }

            // Show the 'new' indicator if needed
            if (receivedMessage.isUnreadInbound()) {
                viewHolder.binding.newItem.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows are
                // laid out alike.
                viewHolder.binding.newItem.setVisibility(View.INVISIBLE);
            }

            // Show the arrival time
            viewHolder.binding.arrivalTime.setText(AppHelper.formatRelativeTimestamp(receivedMessage.getServerTimestamp()));

            String photoUri = phNum.getPhotoUri();
            String thumbUri = phNum.getThumbnailUri();

            // With no thumbnail but a full photo, the photo is loaded instead. In every other case
            // the thumbnail is shown, even when its URI is empty.
            if (TextUtils.isEmpty(thumbUri) && !TextUtils.isEmpty(photoUri)) {
                AvatarHelper.showPhoto(viewHolder.binding.avatar, viewHolder.binding.initial, photoUri);
            } else {
                AvatarHelper.showPhoto(viewHolder.binding.avatar, viewHolder.binding.initial, thumbUri);
            }
        }
    }

    /**
     * The query is stored before the rows are rebuilt so that the full redraw triggered below
     * highlights against the new query.
     */
    public void updateItems(List<SmsMessage> messages, String query) {
        searchQuery = query;

        items.clear();
        items.addAll(messages);
        notifyDataSetChanged();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessagesSummaryItemBinding binding = MessagesSummaryItemBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new ContactViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public enum ContactClickTarget {
        CONTACT_INFO, MESSAGES_THREAD
    }
}
