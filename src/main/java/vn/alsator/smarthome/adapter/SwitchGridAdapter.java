package vn.alsator.smarthome.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.alsator.smarthome.R;
import vn.alsator.smarthome.object.ButtonDetail;

/**
 * Pinned switches on the home screen: the switch's name, its device's name and its on/off image,
 * greyed out while the device is offline.
 */
public class SwitchGridAdapter extends ArrayAdapter<ButtonDetail> {
    private Activity context;
    private int resource;
    private ArrayList<ButtonDetail> arr;

    public SwitchGridAdapter(Activity context, int resource, ArrayList<ButtonDetail> arr) {
        super(context, resource, arr);
        this.context = context;
        this.resource = resource;
        this.arr = arr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = context.getLayoutInflater().inflate(resource, null);

        ButtonDetail button = arr.get(position);
        TextView name = convertView.findViewById(R.id.textViewName);
        TextView switchName = convertView.findViewById(R.id.textViewSwitchName);
        ImageView image = convertView.findViewById(R.id.imageViewButton);
        name.setText(button.getName());
        switchName.setText(button.getSwitchName());
        name.setEnabled(button.getOnline());
        switchName.setEnabled(button.getOnline());
        image.setImageResource(button.getStatus() ? R.drawable.button_on : R.drawable.button_off);
        image.setAlpha(button.getOnline() ? 1f : 0.4f);
        return convertView;
    }
}
