package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.domain.OpenSourceLibrary;
import app.util.AppLog;

import com.belrorix.cloudphone.R;

import java.util.List;

public class OpenSourceLibraryAdapter extends ArrayAdapter<OpenSourceLibrary> {
    private final List<OpenSourceLibrary> libraries;
    private final LayoutInflater inflater;

    public static class LibraryViewHolder {
        public int position;
        public TextView nameView;
        public TextView urlView;
        public TextView copyrightView;
        public TextView licenseView;
    }

    public OpenSourceLibraryAdapter(Activity context, int textViewResourceId, List<OpenSourceLibrary> objects) {
        super(context, textViewResourceId, objects);
        // The same list is passed to the base class, and getItem reads from this field.
        this.libraries = objects;

        this.inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

    }

    public View createView()
    {
        // Inflated with no parent; the holder set as tag is what getView reads back, so every view
        // handed to getView must come from here.
        View view = inflater.inflate(R.layout.open_source_library_about_item, null);

        LibraryViewHolder holder = new LibraryViewHolder();
        holder.nameView       = view.findViewById(R.id.OpenSourceLibrary_list_item_name);
        holder.urlView        = view.findViewById(R.id.OpenSourceLibrary_list_item_url);
        holder.copyrightView  = view.findViewById(R.id.OpenSourceLibrary_list_item_copyright);
        holder.licenseView    = view.findViewById(R.id.OpenSourceLibrary_list_item_license);

        view.setTag(holder);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AppLog.logDebug("OpenSourceLibrariesAboutAdapter", "getView(): called with position = " + position);

        if (convertView == null) {
            convertView = createView();
        }

        LibraryViewHolder holder = (LibraryViewHolder)convertView.getTag();
        // Records which position this view last showed; nothing in this adapter reads it.
        holder.position = position;

        OpenSourceLibrary osl = getItem(position);

        // A null item leaves the recycled view's previous texts in place.
        if (null != osl) {
            holder.nameView.setText(osl.getName());
            holder.urlView.setText(osl.getUrl());
            holder.copyrightView.setText(osl.getCopyright());
            holder.licenseView.setText(osl.getLicenseInfo());
        }

        return convertView;
    }

    @Override
    public OpenSourceLibrary getItem(int position)
    {
        return this.libraries.get(position);
    }
}
