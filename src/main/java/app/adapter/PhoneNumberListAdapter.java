/*
 * Lists phone numbers as text rows, each with a link icon, and reports a tap on a row to one
 * listener together with its adapter position. The adapter holds its own copy of the numbers;
 * setItems swaps that copy but does not redraw, so the caller has to notify the adapter
 * afterwards. The public hideLinks flag is read during each bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.ui.preferences.webportal.ExtensionsActivity;
import com.belrorix.voxox.ui.preferences.webportal.NumbersActivity;
import com.belrorix.voxox.ui.preferences.webportal.ReceptionistActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the number lists shown in NumbersActivity, ExtensionsActivity and ReceptionistActivity.
 * Clicks on an item are reported to the activity that was set as listener.
 */

public class PhoneNumberListAdapter extends RecyclerView.Adapter<PhoneNumberListAdapter.NumberViewHolder> {

    private final LayoutInflater inflater;
    private final List<String> items = new ArrayList<>();
    /**
     * Null until one of the three set...Listener methods runs, and until then taps are ignored.
     * Each setter overwrites this same field, so the last one called wins, and each activity type
     * must implement ItemClickListener for the assignment to compile.
     */
    private ItemClickListener listener;

    public boolean hideLinks = false;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


    public class NumberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameText;
        private final ImageView linkIcon;

        NumberViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.Numbers_phone_number);
            linkIcon = view.findViewById(R.id.Numbers_link);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION during layout changes, and
                // that value is passed to the listener as is.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public PhoneNumberListAdapter(Context context, List<String> items) {
        inflater = LayoutInflater.from(context);
        this.items.addAll(items);
    }

    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_number_list, parent, false);
        return new NumberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NumberViewHolder holder, int position) {
        String num = items.get(position);
        holder.nameText.setText(num);
        // Only the first item keeps its link icon when links are hidden
        if (hideLinks && position > 0)
            holder.linkIcon.setVisibility(View.GONE);
        else
            holder.linkIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Without a notify call after this, rows already on screen keep the old numbers while
     * getItemCount already reports the new size.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    // allows clicks events to be caught
    public void setExtensionsListener(ExtensionsActivity activity) {
        this.listener = activity;
    }

    public void setNumbersListener(NumbersActivity activity) {
        this.listener = activity;
    }

    public void setReceptionistListener(ReceptionistActivity activity) {
        this.listener = activity;
    }
}
