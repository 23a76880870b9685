/*
 * Builds a list of labeled text fields at runtime, one per word of a field-names string, and reads
 * or writes their contents as a single joined string. setFieldNames must run after onCreateView
 * has set fieldContainer. The value methods work on whatever fields it last created, matched by
 * position.
 */
package com.pa.modelreleaseapp.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.widgets.ViewPagerScrollView;

public class CustomInfoFragment extends Fragment {

    /**
     * Holds only the TextInputLayouts added by setFieldNames, so its child order is the field
     * order.
     */
    private LinearLayout fieldContainer;

    public CustomInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_custom_info, container, false);

        ViewPagerScrollView scrollView = (ViewPagerScrollView) view.findViewById(R.id.custom_info_scrollView);
        scrollView.setParentPager((ViewPager) getActivity().findViewById(R.id.creation_view_pager));

        fieldContainer = (LinearLayout) view.findViewById(R.id.custom_info_field_container);

        return view;
    }

    public void setFieldNames(String fieldNames) {
        // Clearing first means each call replaces the previous set of fields instead of appending
        // to it.
        fieldContainer.removeAllViews();
        String[] names = AppUtils.splitWords(fieldNames);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        for (String name: names) {
            // Inflating against the container with attachToRoot false gives the field the
            // container's layout params without adding it; addView then adds it exactly once.
            TextInputLayout view = (TextInputLayout) inflater.inflate(R.layout.custom_info_field_view, fieldContainer, false);
            fieldContainer.addView(view);
            view.setHint(name);
            // Each field is tagged with the hashtag form of its lowercased name, so names that
            // differ only in case get the same tag.
            view.setTag(AppUtils.toHashtag(name.toLowerCase()));
        }
    }

    public String getFieldValues() {
        // One value per child, in child order, so an empty container yields an empty array passed
        // to joinWords.
        String[] values = new String[fieldContainer.getChildCount()];
        for (int i = 0; i < fieldContainer.getChildCount(); i++) {
            values[i] = ((TextInputLayout)fieldContainer.getChildAt(i)).getEditText().getText().toString();
        }
        return AppUtils.joinWords(values);
    }

    public void setFieldValues(String values) {
        String[] arr = AppUtils.splitWords(values);

        for (int i = 0; i < fieldContainer.getChildCount(); i++) {
            // The container holds TextInputLayouts; the text field is inside each of them
            EditText editText = ((TextInputLayout) fieldContainer.getChildAt(i)).getEditText();
            // Word i fills field i, in the order setFieldNames added the fields; words beyond the
            // field count are not used.
            editText.setText((arr[i]));
        }
    }

}
