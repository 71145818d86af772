/*
 * Fills a list with one row per caller ID, showing the formatted number and its name, and puts a
 * check icon on the row whose number matches the selected one. The selection is held in the
 * adapter and changed through setSelectedNumber, which redraws every row.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.domain.SenderId;
import app.domain.SenderIdList;
import app.util.PhoneNumbers;

import com.belrorix.cloudphone.R;

/**
 * Lists the caller IDs and marks the selected number with a check.
 */
public class CallerIdAdapter extends ArrayAdapter<SenderId> {

    /**
     * Compared against each row's DID after PhoneNumbers.removeNonDialChars, so it must be stored
     * in that same form to match; a null value matches no row.
     */
    private String selectedNumber;
    private final SenderIdList callerIds;

    public CallerIdAdapter(Context context, SenderIdList callerIds, String selectedNumber) {
        super(context, R.layout.caller_id_list_item, callerIds);
        this.callerIds = callerIds;
        this.selectedNumber = selectedNumber;
    }

    public void setSelectedNumber(String selectedNumber) {
        this.selectedNumber = selectedNumber;
        notifyDataSetChanged();
    }

    /**
     * Lint's view-holder warning is suppressed because each call inflates a fresh row instead of
     * reusing convertView. When no inflater is available, the passed convertView is returned as
     * is, which may be null.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null != inflater){
            convertView = inflater.inflate(R.layout.caller_id_list_item, parent, false);

            TextView numberText = convertView.findViewById(R.id.caller_id_number);
            TextView labelText  = convertView.findViewById(R.id.caller_id_label);
            ImageView selected  = convertView.findViewById(R.id.caller_id_checked);

            String num = PhoneNumbers.removeNonDialChars(callerIds.get(position).getDid());
            if (num.equals(selectedNumber)) {
                selected.setVisibility(View.VISIBLE);
            } else {
                selected.setVisibility(View.GONE);
            }

            String formattedNumber = PhoneNumbers.formatForDisplay(num);
            numberText.setText(formattedNumber);
            labelText.setText(callerIds.get(position).getName());
        }
        return convertView;
    }
}
