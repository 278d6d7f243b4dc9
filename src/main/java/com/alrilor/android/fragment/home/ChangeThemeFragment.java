/*
 * Builds its list in code from an ArrayAdapter over MarioTheme.values(), with single-choice rows
 * that show each theme's name. Tapping a row stores that theme and asks the application to spread
 * the change. notifyByThemeChanged repaints the background, moves the check to the current theme
 * and redraws the rows.
 */
package com.alrilor.android.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.MarioTheme;
import com.alrilor.android.fragment.BaseFragment;

/**
 * The theme page opened from the Profile tab: one row per MarioTheme, the current one checked.
 * Choosing a row makes it the theme and re-themes every open screen.
 */
public class ChangeThemeFragment extends BaseFragment {

    private ListView listView;

    private ArrayAdapter<MarioTheme> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The root of the single-choice layout is a CheckedTextView, which is why the TextView
        // cast in getView holds.
        adapter = new ArrayAdapter<MarioTheme>(getContext(), android.R.layout.simple_list_item_single_choice, MarioTheme.values()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getName());
                // The text colour is set on every getView call, so notifyDataSetChanged recolours
                // the rows after a theme switch.
                MarioResourceHelper.getInstance(getContext()).setTextColorByAttr(view, R.attr.custom_attr_app_text_color);
                return view;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The theme is stored before the app-wide notify, so any screen that re-themes
                // itself reads the new one.
                setThemeTag(adapter.getItem(position));
                AlriLorApplication.getInstance().notifyByThemeChanged();
            }
        });

        notifyByThemeChanged();
        return listView;
    }

    @Override
    public void notifyByThemeChanged() {

        if (listView == null) return;

        // The page lies over the profile rows, so it paints its own background.
        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr(listView, R.attr.custom_attr_app_bg_color);
        // ordinal() works as the row index because the adapter lists values() in declaration
        // order. Single-choice mode unchecks the old row.
        listView.setItemChecked(getThemeTag().ordinal(), true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public void onPageDeselected() {

    }
}
