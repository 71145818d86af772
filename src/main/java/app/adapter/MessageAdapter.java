/*
 * Binds a conversation's SMS messages to list rows, each holding both an incoming and an outgoing
 * layout of which only one is shown. getView checks neighbouring items to decide whether a message
 * opens or closes a series and whether it starts a new day, and uses that for bubble shape,
 * separators, avatar, timestamp and date divider. For each row it rebuilds the long-press actions
 * in the shared actions field and hands a copy to a MessageLongClickListener. That listener shows
 * the action dialog and carries out the chosen action through MessageManager and the
 * MessageActionListener. Binding a new incoming message also marks it read.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.SmsMessage;

import app.database.DatabaseManager;
import app.ui.AvatarManager;
import app.ui.BubbleDrawables;
import app.ui.MessageManager;
import app.ui.NotificationsGenerator;
import app.util.AppHelper;
import app.util.DialogHelper;
import app.util.NetworkUtils;

import app.dialog.MessageActions;

import app.view.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<SmsMessage> {

    private final FragmentActivity activity;
    private final LayoutInflater inflater;
    /**
     * Photo set on every incoming row.
     */
    private final Bitmap defaultPhoto;
    /**
     * Avatar for outgoing rows, fetched once in the constructor; when it is null, outgoing photos
     * are hidden.
     */
    private final Bitmap meAvatar;
    private final MessageActionListener actionListener;
    /**
     * Scratch list rebuilt on every getView call; each long-click listener takes its own copy, so
     * refilling it for the next row leaves earlier rows' actions untouched.
     */
    private final List<MessageActions.Action> actions = new ArrayList<>(3);

    private final BubbleDrawables bubbleDrawables = new BubbleDrawables();

    /**
     * Callbacks the long-click listeners use after a delete and to hand off a forward; both calls
     * are skipped when the listener is null.
     */
    public interface MessageActionListener {
        void onMessageDeleted();

        void forwardMessage(long messageId);
    }

    /**
     * Caches a row's child views, stored as the row view's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public static class MessageViewHolder {
        RelativeLayout incomingLayout;
        RelativeLayout outgoingLayout;
        RelativeLayout outgoingBubble;
        RelativeLayout incomingBubble;
        LinearLayout inGroupSeparator;
        LinearLayout outGroupSeparator;
        TextView statusText;
        ImageView statusImage;
        TextView incomingStatus;
        TextView incomingBody;
        TextView outgoingBody;
        ImageView incomingPhoto;
        ImageView outgoingPhoto;
        View dateDivider;
        TextView dateDividerText;
        /**
         * Position this holder was last bound to, set in getView.
         */
        public int position;
    }

    public MessageAdapter(FragmentActivity activity, int resource, List<SmsMessage> items, Bitmap defaultPhoto, MessageActionListener actionListener) {
        super(activity, resource, items);

        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.defaultPhoto = defaultPhoto;

        meAvatar = AvatarManager.INSTANCE.getMessagingAvatarForName(AvatarManager.AvatarStyle.WithColorMessageMe);

        this.actionListener = actionListener;
    }

    // utility function to determine if the given message is the first in a series
    //  (convos are generally grouped by a) same direction as prev, and b) < one min of prev)
    private boolean isFirstInSeries(SmsMessage msg, int position) {
        boolean firstInSeries = true;
        final long msgTime = msg.getServerTimestamp();
        final Message2.Direction msgDir = msg.getDirection();
        // Position 0 has no predecessor and counts as first. Otherwise only a same-direction
        // predecessor in the same minute continues the series. For example, an outgoing message at
        // 10:05:40 after an outgoing one at 10:05:10 is not first, while after an incoming one it
        // is.
        int prev = position - 1;

        if (prev >= 0) {
            Message2 prevMsg = getItem(prev);
            if (prevMsg != null) {
                final long prevTime = prevMsg.getServerTimestamp();
                if (prevMsg.getDirection() == msgDir) {
                    firstInSeries = !AppHelper.isSameMinute(msgTime, prevTime);
                }
            }
        }

        return firstInSeries;
    }

    private boolean isLastInSeries(SmsMessage msg, int position) {
        boolean lastInSeries = true;
        final long msgTime = msg.getServerTimestamp();
        final Message2.Direction msgDir = msg.getDirection();
        int next = position + 1;

        // Mirror of isFirstInSeries looking forward: the last item in the list, or one whose next
        // item differs in direction or minute, closes the series, and that decides where the time
        // is shown.
        if (getCount() > next) {
            Message2 nextMsg = getItem(next);
            if (nextMsg != null) {
                final long nextTime = nextMsg.getServerTimestamp();
                if (nextMsg.getDirection() == msgDir) {
                    lastInSeries = !AppHelper.isSameMinute(msgTime, nextTime);
                }
            }
        }

        return lastInSeries;
    }

    private boolean isSameDayAsPrevious(SmsMessage msg, int position) {
        // Position 0, or a null previous item, reports false, so the top row always gets a date
        // divider.
        boolean sameDay = false;

        //  test for same day as the previous message (strictly w/rt dates, not message series)
        if (position >= 1) {
            Message2 prevMsg = getItem(position - 1);
            if (prevMsg != null) {
                sameDay = AppHelper.isSameDay(msg.getServerTimestamp(), prevMsg.getServerTimestamp());
            }
        }

        return sameDay;
    }

    /**
     * Incoming rows receive the "them" bubble and outgoing rows the "me" bubble; both are set on
     * every bind, so a recycled row never keeps a stale shape.
     */
    private void applyBubbleBackground(MessageAdapter.MessageViewHolder holder, boolean firstInSeries) {
        // firstInSeries picks the variant for both shapes at once, because only one of the two
        // bubbles is visible on a row.
        NinePatchDrawable them = bubbleDrawables.getThemBubble(firstInSeries);
        NinePatchDrawable me = bubbleDrawables.getMyBubble(firstInSeries);

        holder.incomingBubble.setBackground(them);
        holder.outgoingBubble.setBackground(me);
    }

    /**
     * Walks the list from the end toward the start and returns the to-DID of the nearest inbound,
     * non-deleted SMS. With three items it checks positions 2, 1, then 0. An empty list or no
     * match gives an empty string.
     */
    public String getLastInboundToDid() {
        int count = this.getCount();
        SmsMessage item;
        if (count > 0) {
            count--;
            do {
                item = this.getItem(count);
                if (item != null && item.isInbound() && item.isSms() && !item.isDeleted()) {
                    return item.getToDid();
                }
                count--;
            } while (count >= 0);
        }
        return "";
    }


    /**
     * Rows are inflated with a null parent, so the root's layout parameters are dropped; the lint
     * warning for that is suppressed.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MessageAdapter.MessageViewHolder holder;
        // A new row is inflated and its views cached in a holder kept as the tag; a reused row
        // gets its holder back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.universal_messages_message_item, null);
            holder = new MessageAdapter.MessageViewHolder();

            holder.incomingLayout = view.findViewById(R.id.UniversalMessaging_incoming_message_layout);
            holder.outgoingLayout = view.findViewById(R.id.UniversalMessaging_outgoing_message_layout);
            holder.outgoingBubble = view.findViewById(R.id.UniversalMessaging_outgoing_chat_bubble);
            holder.incomingBubble = view.findViewById(R.id.UniversalMessaging_incoming_chat_bubble);
            holder.inGroupSeparator = view.findViewById(R.id.UniversalMessaging_in_group_separator);
            holder.outGroupSeparator = view.findViewById(R.id.UniversalMessaging_out_group_separator);
            holder.statusText = view.findViewById(R.id.UniversalMessaging_message_status);
            holder.statusImage = view.findViewById(R.id.UniversalMessage_message_status_image);
            holder.incomingStatus = view.findViewById(R.id.UniversalMessaging_incoming_message_status);
            holder.incomingBody = view.findViewById(R.id.UniversalMessaging_incoming_message_body);
            holder.outgoingBody = view.findViewById(R.id.UniversalMessaging_outgoing_message_body);
            // Automatic linking is switched off here; links are added explicitly with Linkify at
            // the end of each bind.
            holder.incomingBody.setAutoLinkMask(0);
            holder.outgoingBody.setAutoLinkMask(0);
            holder.incomingPhoto = view.findViewById(R.id.UniversalMessaging_incoming_photo);
            holder.outgoingPhoto = view.findViewById(R.id.UniversalMessaging_outgoing_photo);
            holder.dateDivider = view.findViewById(R.id.UniversalMessaging_date_divider);
            holder.dateDividerText = view.findViewById(R.id.UniversalMessaging_date_divider_text);
            view.setTag(holder);
        } else {
            holder = (MessageAdapter.MessageViewHolder) view.getTag();
        }

        SmsMessage msg = getItem(position);
        // A null item leaves the row as it was, including content from its previous binding.
        if (msg != null) {
            final String body = msg.getBody();
            final long msgTime = msg.getServerTimestamp();
            final boolean firstInSeries = isFirstInSeries(msg, position);

            holder.position = position;
            applyBubbleBackground(holder, firstInSeries);

            // Delete is offered for every message and always comes first; the branches below
            // append forward and copy, or resend.
            actions.clear();
            actions.add(MessageActions.Action.DELETE_MESSAGE);
            // The two separators take opposite flags from firstInSeries.
            holder.inGroupSeparator.setVisibility(DisplayUtils.toVisibility(!firstInSeries));
            holder.outGroupSeparator.setVisibility(DisplayUtils.toVisibility(firstInSeries));

            // Status views are reset to hidden on every bind because a recycled row may still show
            // an earlier message's status, and only some outgoing states turn them back on.
            holder.statusText.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.GONE);
            holder.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            if (msg.isInbound()) {
                holder.incomingLayout.setVisibility(View.VISIBLE);
                holder.outgoingLayout.setVisibility(View.GONE);

                String timestamp = AppHelper.formatTime(msg.getServerTimestamp());
                holder.incomingStatus.setText(String.format(" %s", timestamp));
                // The time is shown only under the last message of a series.
                holder.incomingStatus.setVisibility(DisplayUtils.toVisibility(isLastInSeries(msg, position)));
                holder.incomingPhoto.setImageBitmap(defaultPhoto);
                holder.incomingPhoto.setVisibility(DisplayUtils.toVisibilityOrInvisible(isFirstInSeries(msg, position)));

                actions.add(MessageActions.Action.FORWARD_MESSAGE);
                actions.add(MessageActions.Action.COPY_MESSAGE);

                holder.incomingBody.setVisibility(View.VISIBLE);
                holder.incomingBody.setText(body);

                // A new listener is made per bind, capturing this message and a copy of the
                // current actions.
                holder.incomingBubble.setOnLongClickListener(
                        new MessageAdapter.MessageLongClickListener(activity, msg, actions));

                // Binding a new incoming message marks it read locally, so scrolling such a row
                // into view is enough to mark it; notification work is queued only when markAsRead
                // reports true.
                if (msg.isNew() && MessageManager.INSTANCE.markAsRead(msg.getId(), msg.getMessageType(), Message2.Status.READ_LOCALLY)) {
                    NotificationsGenerator.enqueueNotificationWork();
                }
            } else {
                holder.incomingLayout.setVisibility(View.GONE);
                holder.outgoingLayout.setVisibility(View.VISIBLE);

                holder.outgoingPhoto.setImageBitmap(meAvatar);
                // With no avatar the outgoing photo is removed outright instead of being toggled
                // by series.
                if (meAvatar == null) {
                    holder.outgoingPhoto.setVisibility(View.GONE);
                } else {
                    holder.outgoingPhoto.setVisibility(DisplayUtils.toVisibilityOrInvisible(isFirstInSeries(msg, position)));
                }

                holder.outgoingBody.setVisibility(View.VISIBLE);
                holder.outgoingBody.setText(body);

                // Failed or pending messages offer resend in place of forward and copy, so their
                // menu is delete plus resend.
                if (msg.isFailed() || msg.isPending()) {
                    actions.add(MessageActions.Action.RESEND_MESSAGE);
                } else {
                    actions.add(MessageActions.Action.FORWARD_MESSAGE);
                    actions.add(MessageActions.Action.COPY_MESSAGE);
                }

                holder.outgoingBubble.setOnLongClickListener(
                        new MessageAdapter.MessageLongClickListener(activity, msg, actions));

                // Sent shows only the time, under the last message of a series; failed shows
                // status text, time and the status image; uploading and pending show status text
                // alone. Any other state keeps the status views hidden from the reset above.
                if (msg.isSent()) {
                    String timestamp = AppHelper.formatTime(msgTime);
                    holder.statusText.setVisibility(DisplayUtils.toVisibility(isLastInSeries(msg, position)));
                    holder.statusText.setText(String.format(" %s", timestamp));
                } else if (msg.isFailed()) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    String timestamp = AppHelper.formatTime(msg.getServerTimestamp());
                    holder.statusText.setText(String.format("%s %s", msg.getStatusText(), timestamp));
                    holder.statusImage.setVisibility(View.VISIBLE);
                } else if (msg.isUploading()) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(msg.getStatusText());
                } else if (msg.isPending()) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(msg.getStatusText());
                }
            }

            //  separate message series w/ a date divider if msg dates are different (though ignore time)
            if (isSameDayAsPrevious(msg, position)) {
                holder.dateDivider.setVisibility(View.GONE);
            } else {
                holder.dateDivider.setVisibility(View.VISIBLE);
                // The divider text comes from this message's time, not the previous one's.
                holder.dateDividerText.setText(AppHelper.formatDateDivider(msgTime));
            }

            // Links are applied to both bodies on every bind, including the hidden one, detecting
            // web addresses, email addresses, phone numbers and map addresses.
            Linkify.addLinks(holder.incomingBody, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
            Linkify.addLinks(holder.outgoingBody, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        }

        return view;
    }

    /**
     * Non-static so that delete and forward can reach the adapter's actionListener.
     */
    public class MessageLongClickListener implements View.OnLongClickListener {

        private final FragmentActivity host;
        private final List<MessageActions.Action> actions;
        private final String text;
        private final long messageId;

        MessageLongClickListener(FragmentActivity host, SmsMessage msg, List<MessageActions.Action> actions) {
            this.host = host;
            this.text = msg.getBody();
            // The message's local timestamp is kept as its key; delete, forward and the resend
            // lookup all use it.
            this.messageId = msg.getLocalTimestamp();

            // Copied because the adapter's actions list is cleared and refilled on the next bind.
            this.actions = new ArrayList<>(actions);
        }

        private void copyMessage() {
            ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Message", text);
            clipboard.setPrimaryClip(clip);
        }

        /**
         * Deletes through MessageManager first, then tells the listener if one is set.
         */
        private void deleteMessage() {
            MessageManager.INSTANCE.deleteMessage(messageId);
            if (actionListener != null) {
                actionListener.onMessageDeleted();
            }
        }

        private void forwardMessage() {
            if (actionListener != null) {
                actionListener.forwardMessage(messageId);
            }
        }

        /**
         * Dispatches the action chosen in the dialog to the matching private handler.
         */
        private void performAction(MessageActions.Action action) {
            switch (action) {
                case COPY_MESSAGE:
                    copyMessage();
                    break;

                case RESEND_MESSAGE:
                    resendMessage();
                    break;

                case DELETE_MESSAGE:
                    deleteMessage();
                    break;

                case FORWARD_MESSAGE:
                    forwardMessage();
                    break;
            }
        }

        /**
         * Without a connection only a toast is shown. Otherwise the stored status is set to RETRY
         * by local timestamp, and a copy of the message carrying that status is queued on
         * MessageManager.
         */
        private void resendMessage() {
            if (NetworkUtils.isNetworkConnected(host)) {
                Message2 m = MessageManager.INSTANCE.getMessageById(messageId);
                DatabaseManager.INSTANCE.updateMessageStatusByTimestamp(m.getLocalTimestamp(), Message2.Status.RETRY);
                MessageManager.INSTANCE.queueMessage(m.withStatus(Message2.Status.RETRY));
            } else {
                DialogHelper.postLongToast(R.string.prompt_no_network_available);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The dialog calls back into performAction with the chosen action.
            DialogFragment dlg = MessageActions.newDialog(actions, this::performAction);
            // No dialog is shown once the activity is finishing, yet the long press is still
            // reported as handled.
            if (!host.isFinishing()) {
                dlg.show(host.getSupportFragmentManager(), "dialog");
            }
            return true;
        }
    }
}
