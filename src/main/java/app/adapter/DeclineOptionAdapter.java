/*
 * Shows a list of option strings, with one text view per row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrorix.cloudphone.R;

import java.util.List;

public class DeclineOptionAdapter extends ArrayAdapter<String> {

    private final Context context;

    public DeclineOptionAdapter(Context context, List<String> options) {
        super(context, R.layout.decline_call_with_message_option_item, options);
        this.context = context;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = null;
        // Reuses the recycled row when one is offered and inflates a new one only otherwise. The
        // text is set in both cases, so a reused row never shows its old option.
        if (convertView == null) {
            v = inflater.inflate(R.layout.decline_call_with_message_option_item, parent, false);
        } else {
            v = convertView;
        }

        // The row layout must contain this id. Otherwise findViewById returns null and setText
        // throws.
        TextView text = v.findViewById(R.id.DeclineCallWithMessageOptionChooser_list_item_string);
        text.setText(getItem(pos));
        
        return v;
    }
}
