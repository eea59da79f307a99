package vn.alsator.smarthome.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.alsator.smarthome.R;
import vn.alsator.smarthome.object.DeviceDetail;

/**
 * Pinned devices on the home screen: each shows its name, greyed out while the device is offline.
 */
public class DeviceGridAdapter extends ArrayAdapter<DeviceDetail> {
    private Activity context;
    private int resource;
    private ArrayList<DeviceDetail> arr;

    public DeviceGridAdapter(Activity context, int resource, ArrayList<DeviceDetail> arr) {
        super(context, resource, arr);
        this.context = context;
        this.resource = resource;
        this.arr = arr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = context.getLayoutInflater().inflate(resource, null);

        TextView name = convertView.findViewById(R.id.textViewName);
        name.setText(arr.get(position).getName());
        name.setEnabled(arr.get(position).getOnline());
        return convertView;
    }
}
