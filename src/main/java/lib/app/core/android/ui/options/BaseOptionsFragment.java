package lib.app.core.android.ui.options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.Arrays;

import app.common.util.Localizer;
import app.ui.model.Settings;
import lib.app.core.shared.base.config.options.AudioOptionList;

/**
 * BaseOptionsFragment.java
 *
 * A list of options, each under its interface string with its current value; a tap changes the value.
 * Subclasses settle the options in addOptions(), the settings they change and the values each takes.
 *
 */
public abstract class BaseOptionsFragment extends Fragment {

    private final AudioOptionList options = new AudioOptionList();

    protected abstract void addOptions();

    // The settings that the options change
    protected abstract Settings getSettings();

    // The values the option takes in turn; null for an on/off option
    protected abstract String[] getValues(String option);

    protected AudioOptionList getOptions() {
        return options;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        addOptions();
        ListView listView = new ListView(requireContext());
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireContext(),
                android.R.layout.simple_list_item_2, android.R.id.text1, options) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                String option = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(Localizer.INSTANCE.getString(option));
                ((TextView) row.findViewById(android.R.id.text2)).setText(getValueText(option));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeOption(options.get(position));
                adapter.notifyDataSetChanged();
            }
        });
        return listView;
    }

    // The option's current value as the user reads it
    private String getValueText(String option) {
        if (getValues(option) == null) {
            return Localizer.INSTANCE.getString(getSettings().getBoolean(option) ? "Option_On" : "Option_Off");
        }
        return getSettings().getString(option);
    }

    // An on/off option is turned over; another takes the value after its current one
    private void changeOption(String option) {
        Settings settings = getSettings();
        String[] values = getValues(option);
        if (values == null) {
            settings.setBoolean(option, !settings.getBoolean(option));
        } else {
            int index = Arrays.asList(values).indexOf(settings.getString(option));
            settings.setString(option, values[(index + 1) % values.length]);
        }
    }
}
