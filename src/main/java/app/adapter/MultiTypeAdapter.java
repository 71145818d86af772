/*
 * Renders a preference screen from one list of rows of four kinds: section headers, info entries,
 * switches and buttons. Each row's getViewType value picks the holder class in onCreateViewHolder
 * and the cast in onBindViewHolder, so a row's type number and its class have to agree or the cast
 * fails. Switch changes, and clicks on clickable entries and on buttons, are passed to the shared
 * listener together with the row they belong to.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.PreferenceButtonItemBinding;
import app.binding.PreferenceEntryBinding;
import app.binding.PreferenceSectionBinding;
import app.binding.PreferenceSwitchBinding;
import app.preference.ButtonItem;
import app.preference.HeaderItem;
import app.preference.InfoItem;
import app.preference.ListRow;
import app.preference.ToggleItem;

import java.util.ArrayList;

public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept, not copied, so changes to it show only after the caller notifies
     * the adapter.
     */
    private final ArrayList<ListRow> items;
    private final ItemActionListener listener;

    public interface ItemActionListener {
        void onToggleChanged(ToggleItem item, boolean isChecked);
        void onItemClick(ListRow item);
    }

    /**
     * Section header showing only a title
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final PreferenceSectionBinding binding;

        HeaderViewHolder(PreferenceSectionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(HeaderItem headerItem) {
            // Headers carry no listener, which is why this holder can be static.
            binding.sectionTitle.setText(headerItem.getTitle());
        }
    }

    /**
     * Item with a title and description; clickable items show a chevron
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final PreferenceEntryBinding binding;

        ItemViewHolder(PreferenceEntryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(InfoItem item) {
            binding.title.setText(item.getTitle());
            binding.description.setText(item.getDescription());
            if (item.isClickable()) {
                binding.chevron.setVisibility(View.VISIBLE);
                // The lambda captures this bind's item, so a recycled holder reports the row it
                // currently shows.
                binding.container.setOnClickListener(view -> onRowClick(item, view));
            } else {
                binding.chevron.setVisibility(View.GONE);
                // Cleared for non-clickable rows so a holder recycled from a clickable row stops
                // reporting clicks for its old item.
                binding.container.setOnClickListener(null);
            }
        }

        private void onRowClick(InfoItem item, View view) {
            listener.onItemClick(item);
        }
    }


    /**
     * Item with a switch and an optional description
     */
    class CheckboxViewHolder extends RecyclerView.ViewHolder {
        private final PreferenceSwitchBinding binding;
        CheckboxViewHolder(PreferenceSwitchBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(ToggleItem item) {
            binding.title.setText(item.getTitle());
            // The listener left from the previous bind is cleared before the checked state is set,
            // so setting it reports no item.
            binding.checkedSwitch.setOnCheckedChangeListener(null);
            binding.checkedSwitch.setChecked(item.isChecked());
            // TextUtils.isEmpty treats null as empty, so a switch without a description hides that
            // line instead of showing blank text.
            if (TextUtils.isEmpty(item.getDescription())) {
                binding.description.setVisibility(View.GONE);
            } else {
                binding.description.setVisibility(View.VISIBLE);
                binding.description.setText(item.getDescription());
            }

            // Attached only after setChecked, so only the user's later toggles reach the listener,
            // with the item captured here.
            binding.checkedSwitch.setOnCheckedChangeListener((compoundButton, b) -> onCheckedChanged(item, compoundButton, b));
        }

        private void onCheckedChanged(ToggleItem item, CompoundButton compoundButton, boolean b) {
            listener.onToggleChanged(item, b);
        }
    }


    /**
     * Button row that reports clicks to the listener
     */
    class ButtonViewHolder extends RecyclerView.ViewHolder {
        private final PreferenceButtonItemBinding binding;

        ButtonViewHolder(PreferenceButtonItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(ButtonItem buttonItem) {

            // Only the click listener is bound; nothing else from the ButtonItem is written to the
            // row.
            binding.button.setOnClickListener(view -> this.onButtonClick(buttonItem, view));
        }

        private void onButtonClick(ButtonItem buttonItem, View view) {
            listener.onItemClick(buttonItem);
        }
    }

    public MultiTypeAdapter(ArrayList<ListRow> items, ItemActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 101 builds a header, 102 a button and 103 a switch holder; any other type, including
        // 104, falls through to an entry holder.
        if (viewType == 101) {
            PreferenceSectionBinding binding = PreferenceSectionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new HeaderViewHolder(binding);
        } else if (viewType == 102) {
            PreferenceButtonItemBinding binding = PreferenceButtonItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ButtonViewHolder(binding);
        } else if (viewType == 103) {
            PreferenceSwitchBinding binding = PreferenceSwitchBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new CheckboxViewHolder(binding);
        } else {
            PreferenceEntryBinding binding = PreferenceEntryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemViewHolder(binding);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListRow item = items.get(position);
        // The branches mirror onCreateViewHolder; a type outside 101 to 104 gets an entry holder
        // there but is not bound here, so it shows the inflated layout unchanged.
        if (item.getViewType() == 101) {
            ((HeaderViewHolder) holder).bind((HeaderItem) item);
        } else if (item.getViewType() == 102) {
            ((ButtonViewHolder) holder).bind((ButtonItem) item);
        } else if (item.getViewType() == 103) {
            ((CheckboxViewHolder) holder).bind((ToggleItem) item);
        } else if (item.getViewType() == 104) {
            ((ItemViewHolder) holder).bind((InfoItem) item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is the viewType that onCreateViewHolder receives, and
        // RecyclerView recycles holders only among rows with the same value.
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
