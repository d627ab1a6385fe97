package lib.app.core.android.ui.options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.common.util.Localizer;
import lib.app.core.shared.base.config.options.AudioOptionList;

/**
 * BaseOptionsFragment.java
 *
 * A list of options, each under its interface string; subclasses settle the options in addOptions().
 *
 */
public abstract class BaseOptionsFragment extends Fragment {

    private final AudioOptionList options = new AudioOptionList();

    protected abstract void addOptions();

    protected AudioOptionList getOptions() {
        return options;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        addOptions();
        List<String> labels = new ArrayList<>();
        for (String option : options) {
            labels.add(Localizer.INSTANCE.getString(option));
        }
        ListView listView = new ListView(requireContext());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, labels));
        return listView;
    }
}
