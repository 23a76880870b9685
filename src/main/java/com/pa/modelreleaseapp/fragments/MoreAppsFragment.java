/*
 * Shows a fixed list of nine apps, each with an icon, title and description taken from resources,
 * and opens an app's link when its row is tapped. onCreateView fills four parallel lists in the
 * same order, so index n in every list belongs to the same app. It then hands the lists to an
 * inner BaseAdapter that builds the rows. Rows are recycled through a holder kept in each row's
 * tag, so the child views are looked up once per inflated row.
 */
package com.pa.modelreleaseapp.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pa.modelreleaseapp.R;

import java.util.ArrayList;

public class MoreAppsFragment extends Fragment {

	/**
	 * Built anew in every onCreateView and set on the list, so it always wraps the lists filled by
	 * that call.
	 */
	AppListAdapter adapter;

	/**
	 * Parallel lists: the entries at one index in titles, descriptions, links and icons all
	 * describe the same app, so each app must be added to all four lists, in the same order.
	 */
	ArrayList<String> titles = new ArrayList<String>(), descriptions = new ArrayList<String>(), links = new ArrayList<String>();
	ArrayList<Drawable> icons = new ArrayList<Drawable>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_more_apps, container, false);

		final ListView listView = (ListView) layout.findViewById(R.id.more_apps_list);

		// A view made again for the same fragment lists each app once.
		titles.clear();
		descriptions.clear();
		links.clear();
		icons.clear();

		// Each block of four adds appends one app, and the rows appear in this order, so moving a
		// block moves that app in the list.
		titles.add(getString(R.string.NAL_ac_title));
		descriptions.add(getString(R.string.NAL_ac_desc));
		links.add(getString(R.string.NAL_ac_link));
		icons.add(ContextCompat.getDrawable(getActivity(), R.drawable.auroracast));

		titles.add(getString(R.string.NAL_cx_title));
		descriptions.add(getString(R.string.NAL_cx_desc));
		links.add(getString(R.string.NAL_cx_link));
		icons.add(ContextCompat.getDrawable(getActivity(), R.drawable.chromatix));

		titles.add(getString(R.string.NAL_fc_title));
		descriptions.add(getString(R.string.NAL_fc_desc));
		links.add(getString(R.string.NAL_fc_link));
		icons.add(ContextCompat.getDrawable(getActivity(), R.drawable.fotocast));

		titles.add(getString(R.string.NAL_kw_title));
		descriptions.add(getString(R.string.NAL_kw_desc));
		links.add(getString(R.string.NAL_kw_link));
		icons.add(ContextCompat.getDrawable(getActivity(), R.drawable.keyworder));

		titles.add(getString(R.string.NAL_lpm_title));
		descriptions.add(getString(R.string.NAL_lpm_text));
		links.add(getString(R.string.NAL_lpm_link));
		icons.add(ContextCompat.getDrawable(getActivity(), R.drawable.lpm));

		titles.add(getString(R.string.NAL_lighting_diagram_maker_title));
		descriptions.add(getString(R.string.NAL_lighting_diagram_maker_text));
		links.add(getString(R.string.NAL_lighting_diagram_link));
		icons.add(ContextCompat.getDrawable(getActivity(), R.drawable.ldm));

		titles.add(getString(R.string.NAL_skycandy_title));
		descriptions.add(getString(R.string.NAL_skycandy_desc));
		links.add(getString(R.string.NAL_skycandy_link));
		icons.add(ContextCompat.getDrawable(getActivity(), R.drawable.skycandy));

		titles.add(getString(R.string.NAL_tm_title));
		descriptions.add(getString(R.string.NAL_tm_text));
		links.add(getString(R.string.NAL_tm_link));
		icons.add(ContextCompat.getDrawable(getActivity(), R.drawable.tethermonkey));

		titles.add(getString(R.string.NAL_was_title));
		descriptions.add(getString(R.string.NAL_was_text));
		links.add(getString(R.string.NAL_was_link));
		icons.add(ContextCompat.getDrawable(getActivity(), R.drawable.was));

		// The adapter keeps these same list objects rather than copies, so later changes to the
		// fields' lists show up in it.
		adapter = new AppListAdapter(titles, descriptions, links, icons);
		listView.setAdapter(adapter);

		return layout;
	 }
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	 }
	 
	 @Override
	 public void onDestroy() {
	 	super.onDestroy();
	 	adapter = null;
	 	titles = null;
	 	descriptions = null;
	 	links = null;
	 	icons = null;
	 }
	 
	 /**
	  * Serves the parallel lists to the ListView; the row count comes from titles alone, so the
	  * other three lists must be at least as long.
	  */
	 private class AppListAdapter extends BaseAdapter {

		 private ArrayList<String> titles, descriptions, links;
		 private ArrayList<Drawable> icons;

		 @Override
		 public Object getItem(int position) {
		 	// The item for a row is its title string, not a richer app object.
		 	return getTitleAt(position);
		 }
		 
		 AppListAdapter(ArrayList<String> i_titles, ArrayList<String> i_descriptions, ArrayList<String> i_links, ArrayList<Drawable> i_icons) {
		  	titles = i_titles;
		  	descriptions = i_descriptions;
		  	links = i_links;
		  	icons = i_icons;
		 }
		 
		 @Override
		 public int getCount() {
		  	return titles.size();
		 }
		 
		 public String getTitleAt(int i) {
		  	// String.valueOf turns a null entry into the text "null" instead of returning null.
		  	return String.valueOf(titles.get(i));
		 }
		 
		 @Override
		 public long getItemId(int position) {
		  	return position;
		 }
		 
		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
			 // Use a viewholder
			 // This prevents having to do expensive findViewById code each time a view in the list scrolls into place
			 AppViewHolder holder;
			 View rowView = convertView;
			 if (rowView == null) {
				 LayoutInflater inflater = getActivity().getLayoutInflater();
				 rowView = inflater.inflate(R.layout.more_apps_list_item, parent, false);
				 holder = new AppViewHolder(rowView);
				 rowView.setTag(holder);
			 } else {
				 // we've just avoided calling findViewById() on resource everytime
				 holder = (AppViewHolder) rowView.getTag();
			 }

			 // Every view is set again even on a recycled row, so content left from the app it
			 // showed before is overwritten.
			 holder.icon.setImageDrawable(icons.get(position));
			 holder.title.setText(titles.get(position));
			 holder.text.setText(descriptions.get(position));

			 // A new listener is attached on each bind so that a recycled row opens the link for
			 // the position it now shows, not the one it was first made for.
			 rowView.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // ACTION_VIEW with the parsed link lets the system choose an activity that
					 // can open that URI.
					 Intent i = new Intent(Intent.ACTION_VIEW);
					 i.setData(Uri.parse(links.get(position)));
					 startActivity(i);
				 }
			 });

			 return rowView;
		}
	  }

	/**
	 * Holds the icon, title and text views of one row so getView finds them once, when the row is
	 * inflated.
	 */
	private class AppViewHolder {
		ImageView icon;
		TextView title, text;
		AppViewHolder(View root) {
			icon = (ImageView) root.findViewById(R.id.app_icon);
			title = (TextView) root.findViewById(R.id.app_title);
			text = (TextView) root.findViewById(R.id.app_text);
		}
	}
}
