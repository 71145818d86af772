/*
 * Shows a flat list of header and link rows that share one row layout, and binding shows one set
 * of views and hides the other. Items are copied into the adapter's own list at construction. A
 * tap on any row looks up the item at the holder's current position and passes it, with the row
 * view, to the click listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.cloudphone.R;

import java.util.ArrayList;
import java.util.List;

public class WebLinkAdapter extends RecyclerView.Adapter<WebLinkAdapter.WebLinkViewHolder> {
    /**
     * Filled once from the constructor argument; later changes to the caller's list are not seen
     * here.
     */
    private final List<WebLinkItem> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final WebLinkClickListener listener;

    public interface WebLinkClickListener {
        void onItemClick(View view, WebLinkItem item);
    }

    public enum WebLinkType { HEADER, LINK }

    public static final class WebLinkItem {
        public final WebLinkType kind;
        public final String title;
        public final String subtitle;

        /**
         * Creates an item with a null subtitle.
         */
        public WebLinkItem(WebLinkType kind, String title) {
            this(kind, title, null);
        }

        public WebLinkItem(WebLinkType kind, String title, String subtitle) {
            this.title = title;
            this.kind = kind;
            this.subtitle = subtitle;
        }
    }
    
    public WebLinkAdapter(Context context, List<WebLinkItem> contacts, WebLinkClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items.addAll(contacts);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull WebLinkAdapter.WebLinkViewHolder holder, int position) {
        WebLinkItem item = items.get(position);
        Context context = holder.itemView.getContext();

        // Both branches set every view's visibility and the row background, so a recycled holder
        // never keeps the other kind's state. Headers show the title in the header view on
        // off-white; links show it in the description view, with the icon, on white.
        if (WebLinkType.HEADER == item.kind) {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.descriptionView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.headerView.setText(item.title);
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.backgroundOffWhite));
        } else {
            holder.headerView.setVisibility(View.GONE);
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(item.title);
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    @NonNull
    @Override
    public WebLinkAdapter.WebLinkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_web_link, parent, false);
        return new WebLinkAdapter.WebLinkViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class WebLinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView headerView;
        private final TextView descriptionView;
        private final ImageView iconView;

        WebLinkViewHolder(View view) {
            super(view);
            headerView = view.findViewById(R.id.WebLink_header);
            descriptionView = view.findViewById(R.id.WebLink_description);
            iconView = view.findViewById(R.id.WebLink_icon);
            // The whole row listens for taps, header rows included.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The item is looked up at tap time from the holder's current adapter position;
                // with no listener the tap is ignored.
                WebLinkItem item = items.get(getAdapterPosition());
                listener.onItemClick(view, item);
            }
        }
    }
}
