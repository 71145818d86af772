/*
 * Lists a contact's details as rows of five kinds: section headers, phone numbers, email
 * addresses, postal addresses and birthdays. Taps go to a ContactInfoClickListener. One row layout
 * serves every kind, and onBindViewHolder shows or hides its parts for each kind. For number rows
 * it looks up call and SMS rates and passes them to bindCostLabels to fill in the cost labels. The
 * item list is copied once in the constructor and never changed, so notifyNumberItemsChanged only
 * re-binds number rows to pick up new rates.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

import java.util.ArrayList;
import java.util.List;

import app.domain.CountryCallRate;
import app.ui.ContactManager;
import app.ui.MessageManager;
import app.ui.SessionManager2;
import app.util.CurrencyFormatter;

public class ContactInfoAdapter extends RecyclerView.Adapter<ContactInfoAdapter.ContactInfoViewHolder> {

    /**
     * The adapter's own copy of the items. Later changes to the caller's list do not affect the
     * rows shown.
     */
    private final List<ContactInfoItem> items = new ArrayList<>();

    private final LayoutInflater inflater;

    private final ContactInfoClickListener listener;

    public ContactInfoAdapter(Context context, List<ContactInfoItem> items, ContactInfoClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.items.addAll(items);
        this.listener = listener;
    }

    /**
     * Fills the call and message cost labels for one number row. A rate counts only when it is
     * non-null and has a non-empty price. The raw price is kept for the zero test, and a formatted
     * copy is shown. Messaging starts out forbidden and is cleared only by a usable message rate,
     * so a missing message rate hides the whole message cost area.
     */
    private void bindCostLabels(LinearLayout costIconLayout, TextView callCost, TextView msgCost, CountryCallRate callRate, CountryCallRate msgRate) {
        String originalCallPrice = "";
        String callPrice = "";
        if (callRate != null && !TextUtils.isEmpty(callRate.getPrice())) {
            originalCallPrice = callRate.getPrice();
            callPrice = CurrencyFormatter.formatPriceString(callRate.getPrice());
        }

        boolean isMessagingForbidden = true;
        String originalMsgPrice = "";
        String messagePrice = "";
        if (msgRate != null && !TextUtils.isEmpty(msgRate.getPrice())) {
            originalMsgPrice = msgRate.getPrice();
            messagePrice = CurrencyFormatter.formatPriceString(msgRate.getPrice());
            isMessagingForbidden = msgRate.isForbidden();
        }

        // This label may be empty. In that case zero prices are shown through the normal cost
        // format instead of this label.
        String zeroCostString = SessionManager2.INSTANCE.getZeroRateLabel(VoxoxApp.getInstance());

        boolean hasCallCost = false;
        boolean hasMsgCost = false;
        if (!TextUtils.isEmpty(callPrice)) {
            hasCallCost = true;
            callCost.setText(VoxoxApp.getInstance().getString(R.string.contact_detail_call_cost, callPrice));

            // Example: a raw price of 0.00 parses to 0f, so with a non-empty zero label the
            // formatted text just set is replaced by that label. A raw price of 0.05 keeps the
            // formatted text.
            if (isZeroCost(originalCallPrice, zeroCostString)) {
                callCost.setText(zeroCostString);
            }
        }
        if (!TextUtils.isEmpty(messagePrice)) {
            hasMsgCost = true;
            msgCost.setText(VoxoxApp.getInstance().getString(R.string.contact_detail_msg_cost, messagePrice));

            if (isZeroCost(originalMsgPrice, zeroCostString)) {
                msgCost.setText(zeroCostString);
            }
        }

        // INVISIBLE rather than GONE keeps the label's space in the layout. The text is not
        // cleared, so text left from an earlier binding of a recycled holder stays hidden.
        if (hasCallCost) {
            callCost.setVisibility(View.VISIBLE);
        } else {
            callCost.setVisibility(View.INVISIBLE);
        }

        // When messaging is forbidden, the whole layout passed in is removed and the message
        // label's own visibility is left as it was. Nothing here makes that layout visible again,
        // so the caller has to do that before each call.
        if (isMessagingForbidden) {
            costIconLayout.setVisibility(View.GONE);
        } else {
            if (hasMsgCost) {
                msgCost.setVisibility(View.VISIBLE);
            } else {
                msgCost.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBindViewHolder(ContactInfoViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        ContactInfoItem item = items.get(position);

        // Holders are recycled between row kinds, so each branch sets the visibility of the views
        // it relies on. An item whose type is null matches no branch, and its holder keeps
        // whatever it showed before.
        if (item.isHeader()) {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(item.getText());

            holder.twoLinesLayout.setVisibility(View.GONE);
            holder.outerIconLayout.setVisibility(View.GONE);
            holder.innerIconLayout.setVisibility(View.GONE);
            holder.oneLineText.setVisibility(View.GONE);
            holder.iconImage.setVisibility(View.GONE);

            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.backgroundOffWhite));
        } else if (item.isNumber()) {
            String originalText = item.getText();
            holder.headerText.setVisibility(View.GONE);
            holder.twoLinesLayout.setVisibility(View.VISIBLE);
            holder.text.setText(originalText);
            holder.subText.setText(item.getSubText());

            // These are made visible before bindCostLabels runs, because bindCostLabels can only
            // hide the inner layout. Without this step, a reused row that was last bound while
            // messaging was forbidden would keep its message area hidden.
            holder.outerIconLayout.setVisibility(View.VISIBLE);
            holder.innerIconLayout.setVisibility(View.VISIBLE);
            holder.outerText.setVisibility(View.VISIBLE);
            holder.oneLineText.setVisibility(View.GONE);
            holder.iconImage.setVisibility(View.GONE);

            // The number text is the lookup key for both rates. The SMS rate is fetched only when
            // MessageManager allows notifications, and a null SMS rate makes bindCostLabels treat
            // messaging as forbidden.
            CountryCallRate callRate = ContactManager.INSTANCE.findRate(originalText);
            CountryCallRate msgRate = null;
            if (MessageManager.INSTANCE.canShowNotifications()) {
                msgRate = ContactManager.INSTANCE.findSmsRate(originalText);
            }
            // Argument order matters here. The inner layout is the one hidden when messaging is
            // forbidden, the outer text takes the call cost, and the inner text takes the message
            // cost.
            bindCostLabels(holder.innerIconLayout, holder.outerText, holder.innerText, callRate, msgRate);

            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else if (item.isEmail()) {
            // Email, address and birthday rows share one shape: the two-line layout and both icon
            // layouts are hidden, and the text goes into the one-line view. They differ only in
            // text size and icon. Email uses the large size with one icon, address uses the medium
            // size with another icon, and birthday uses the large size with no icon.
            holder.headerText.setVisibility(View.GONE);
            holder.twoLinesLayout.setVisibility(View.GONE);
            holder.text.setText(item.getText());
            holder.subText.setText(item.getSubText());
            holder.oneLineText.setVisibility(View.VISIBLE);
            holder.oneLineText.setText(item.getText());
            holder.oneLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textSizeLarge));
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.iconImage.setImageResource(R.drawable.ic_ooo);

            holder.outerIconLayout.setVisibility(View.GONE);
            holder.outerText.setVisibility(View.GONE);
            holder.innerIconLayout.setVisibility(View.GONE);

            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else if (item.isPostalAddress()) {
            holder.headerText.setVisibility(View.GONE);
            holder.twoLinesLayout.setVisibility(View.GONE);
            holder.text.setText(item.getText());
            holder.subText.setText(item.getSubText());
            holder.oneLineText.setVisibility(View.VISIBLE);
            holder.oneLineText.setText(item.getText());
            holder.oneLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textSizeMedium));
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.iconImage.setImageResource(R.drawable.ic_navigation);

            holder.outerIconLayout.setVisibility(View.GONE);
            holder.outerText.setVisibility(View.GONE);
            holder.innerIconLayout.setVisibility(View.GONE);

            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else if (item.isBirthday()) {
            holder.headerText.setVisibility(View.GONE);
            holder.twoLinesLayout.setVisibility(View.GONE);
            holder.text.setText(item.getText());
            holder.subText.setText(item.getSubText());
            holder.oneLineText.setVisibility(View.VISIBLE);
            holder.oneLineText.setText(item.getText());
            holder.oneLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textSizeLarge));
            holder.iconImage.setVisibility(View.GONE);

            holder.outerIconLayout.setVisibility(View.GONE);
            holder.outerText.setVisibility(View.GONE);
            holder.innerIconLayout.setVisibility(View.GONE);

            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public ContactInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_contact_info, parent, false);

        return new ContactInfoViewHolder(convertView);
    }

    /**
     * Re-binds every number row in place, so each one looks up its call and SMS rates again. Other
     * rows are not touched. Example: for items [header, number, number, email] it notifies
     * positions 1 and 2.
     */
    public void notifyNumberItemsChanged() {
        int index = 0;
        for (ContactInfoItem item : items) {
            if (item.isNumber()) {
                notifyItemChanged(index);
            }
            index++;
        }
    }

    // True when the price is zero and a replacement label is configured
    private boolean isZeroCost(String originalPrice, String zeroCostString) {
        // Float.parseFloat throws NumberFormatException for a price that is not a number, so
        // callers pass the raw rate price, not the formatted one. Example: "0" and "0.000" both
        // count as zero.
        return Float.parseFloat(originalPrice) == 0f && !TextUtils.isEmpty(zeroCostString);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ContactInfoClickListener {
        public void onItemClicked(ContactInfoItem item, ContactInfoAction action);
    }

    /**
     * CALL and SMS are the only actions. A tap that is not on a number row's icon areas reaches
     * the listener with a null action.
     */
    public enum ContactInfoAction {
        CALL,
        SMS,
    }

    final class ContactInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView headerText;

        private final LinearLayout twoLinesLayout;

        private final TextView text;

        private final TextView subText;

        private final LinearLayout outerIconLayout;

        private final TextView outerText;

        private final LinearLayout innerIconLayout;

        private final TextView innerText;

        private final TextView oneLineText;

        private final ImageButton iconImage;

        ContactInfoViewHolder(View convertView) {
            super(convertView);

            headerText = convertView.findViewById(R.id.ContactInfo_header);
            twoLinesLayout = convertView.findViewById(R.id.ContactInfo_two_lines_text);

            text = convertView.findViewById(R.id.ContactInfo_text);
            subText = convertView.findViewById(R.id.ContactInfo_sub_text);

            outerIconLayout = convertView.findViewById(R.id.ContactInfo_outer_icon_layout);
            // The outer and inner icons are kept only as locals because they are needed just to
            // register clicks. They are registered alongside their enclosing layouts, so a tap on
            // either the icon or the area around it reaches onClick.
            ImageButton outerIcon = convertView.findViewById(R.id.ContactInfo_outer_icon_image);
            outerText = convertView.findViewById(R.id.ContactInfo_outer_text);

            innerIconLayout = convertView.findViewById(R.id.ContactInfo_inner_icon_layout);
            ImageButton innerIcon = convertView.findViewById(R.id.ContactInfo_inner_icon_image);
            innerText = convertView.findViewById(R.id.ContactInfo_inner_text);

            oneLineText = convertView.findViewById(R.id.ContactInfo_one_line_text);

            iconImage = convertView.findViewById(R.id.ContactInfo_icon_image);

            outerIcon.setOnClickListener(this);
            outerIconLayout.setOnClickListener(this);
            innerIconLayout.setOnClickListener(this);
            innerIcon.setOnClickListener(this);
            iconImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View source) {
            int position = getBindingAdapterPosition();
            // Checks for a missing listener, a holder that is no longer bound, and a position past
            // the end of the list before reading the item.
            if (listener != null && position != RecyclerView.NO_POSITION && position < items.size()) {
                ContactInfoItem item = items.get(position);

                int id = source.getId();
                ContactInfoAction action = null;
                // Only number rows map a view id to an action. A tap on the single icon of an
                // email or address row reaches the listener with a null action, and the listener
                // must handle that.
                if (item.type == ContactInfoType.NUMBER) {
                    if ((R.id.ContactInfo_outer_icon_layout == id) || (R.id.ContactInfo_outer_icon_image == id)) {
                        action = ContactInfoAction.CALL;
                    } else if ((R.id.ContactInfo_inner_icon_layout == id) || (R.id.ContactInfo_inner_icon_image == id)) {
                        action = ContactInfoAction.SMS;
                    }
                }

                listener.onItemClicked(item, action);
            }
        }
    }

    /**
     * An immutable row model. subText is null when the item is built with the two-argument
     * constructor.
     */
    public static final class ContactInfoItem {

        private final ContactInfoType type;

        private final String text;

        private final String subText;

        public ContactInfoItem(ContactInfoType type, String text) {
            this(type, text, null);
        }

        public ContactInfoItem(ContactInfoType type, String text, String subText) {
            this.type = type;
            this.text = text;
            this.subText = subText;
        }

        public String getSubText() {
            return subText;
        }

        public String getText() {
            return text;
        }

        public boolean isBirthday() {
            return ContactInfoType.BIRTHDAY == type;
        }

        public boolean isEmail() {
            return ContactInfoType.EMAIL == type;
        }

        public boolean isHeader() {
            return ContactInfoType.HEADER == type;
        }

        public boolean isNumber() {
            return ContactInfoType.NUMBER == type;
        }

        public boolean isPostalAddress() {
            return ContactInfoType.POSTAL_ADDRESS == type;
        }

        @Override
        public String toString() {
            return type + ", " + text + ", " + subText;
        }
    }

    public enum ContactInfoType {
        HEADER,
        NUMBER,
        EMAIL,
        POSTAL_ADDRESS,
        BIRTHDAY
    }
}
