/*
 * Inflates the compensation page, tints its scroll view with the shared theme color and links it
 * to the activity's pager. It then exposes the amount and tax id inputs through getters so the
 * host can read them.
 */
package com.pa.modelreleaseapp.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.widgets.ViewPagerScrollView;

public class CompensationFragment extends Fragment {

    /**
     * Both stay null until onCreateView runs, so the getters return null before the view exists.
     */
    private TextInputEditText amountInput, taxIdInput;

    public CompensationFragment() {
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
        View view =  inflater.inflate(R.layout.fragment_compensation, container, false);

        ViewPagerScrollView scrollView = (ViewPagerScrollView) view.findViewById(R.id.compensation_scrollView);
        // SplashActivity.themeColors must already be set when the view is created, or this line
        // throws.
        scrollView.setBackgroundColor(SplashActivity.themeColors.primaryColor);
        // The pager is looked up in the activity's layout, so the host activity must contain a
        // creation_view_pager view for the scroll view to coordinate with.
        scrollView.setParentPager((ViewPager) getActivity().findViewById(R.id.creation_view_pager));

        amountInput = (TextInputEditText) view.findViewById(R.id.amount);
        taxIdInput = (TextInputEditText) view.findViewById(R.id.tax_id);

        return view;
    }

    /**
     * Returns the live input view rather than its text, so callers read the current value whenever
     * they need it.
     */
    public TextInputEditText getAmountInput() {
        return amountInput;
    }

    public TextInputEditText getTaxIdInput() {
        return taxIdInput;
    }

}
