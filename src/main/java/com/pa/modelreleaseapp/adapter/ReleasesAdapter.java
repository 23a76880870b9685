/*
 * Lists the releases linked to one session in a RecyclerView, with a fixed "add" entry first, and
 * lets the user preview, unlink or link releases. loadReleases rebuilds three parallel lists (ids,
 * bitmaps, titles) from ReleaseDatabaseHelper and calls notifyDataSetChanged; it runs in the
 * constructor and again after every unlink or link, so the grid always reflects the database.
 * Tapping a release opens a two-option dialog (preview starts PdfViewActivity, remove clears the
 * link). Tapping the add entry opens a dialog whose DialogListAdapter lists the selected profile's
 * releases; picking one links it to sessionId and reloads.
 */
package com.pa.modelreleaseapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pa.modelreleaseapp.MainActivity;
import com.pa.modelreleaseapp.PdfViewActivity;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;

public class ReleasesAdapter extends RecyclerView.Adapter {

	private Activity activity;
	/**
	 * ids, bitmaps and titles are parallel lists indexed by adapter position; loadReleases always
	 * puts the add entry at index 0 with id -1.
	 */
	private ArrayList<Long> ids;
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<String> titles;
	/**
	 * Used both to query the releases shown (getReleasesByEvent) and as the session a release is
	 * linked to (setReleaseEvent).
	 */
	private int sessionId;

	public ReleasesAdapter(Activity activity, int sessionId) {
		this.sessionId = sessionId;
		this.activity = activity;
		loadReleases();
	}

	/**
	 * Replaces all three lists with new instances instead of clearing them, then appends the add
	 * entry followed by one entry per cursor row, so the indexes of the three lists stay aligned.
	 */
	private void loadReleases() {
		ids = new ArrayList<>();
		bitmaps = new ArrayList<>();
		titles = new ArrayList<>();
		//add the "add" element
		ids.add((long) -1);
		titles.add(activity.getString(R.string.add));
		Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.add_new);
		bitmaps.add(b);
		//database action
		ReleaseDatabaseHelper dbHelper = new ReleaseDatabaseHelper(activity);
		Cursor c = dbHelper.getReleasesByEvent(sessionId);
		//add saved entries to list
		while (c.moveToNext()) {
			// Column 0 is the release id, read as int and widened to long; column 3 is an optional
			// image blob and column 2 the title.
			ids.add((long) c.getInt(0));
			// A missing blob still adds a null bitmap so this list keeps the same length as ids
			// and titles; binding later swaps null for a placeholder.
			if (c.getBlob(3) != null)
				bitmaps.add(BitmapFactory.decodeByteArray(c.getBlob(3), 0, c.getBlob(3).length));
			else
				bitmaps.add(null);

			titles.add(c.getString(2));
		}
		// Cursor and helper are closed before the refresh, so the lists own everything the views
		// need.
		c.close();
		dbHelper.close();
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// createItemViewHolder ignores viewType and only ever builds an ItemViewHolder, so this
		// cast holds for every position.
		bindItemViewHolder((ItemViewHolder) holder, position);
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView title;

		ItemViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.imageView);
			title = itemView.findViewById(R.id.textView);
		}
	}

	public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.session_releases_list_item, parent, false);
		return new ItemViewHolder(view);
	}

	public void bindItemViewHolder(ItemViewHolder holder, int position) {
		// A null bitmap is replaced by the no_image drawable tinted with the theme placeholder
		// colour; real images get the filter cleared because a recycled holder may still carry the
		// tint from a placeholder row.
		holder.image.setImageBitmap(bitmaps.get(position));
		holder.title.setText(titles.get(position));
		Bitmap b;
		if (bitmaps.get(position) == null) {
			b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_image);
			holder.image.setColorFilter(SplashActivity.themeColors.placeholderColor);
		} else {
			b = bitmaps.get(position);
			holder.image.setColorFilter(null);
		}
		Glide.with(activity)
				.load(b)
				.into(holder.image);
		// id and title are captured by the click listeners; the preview paths are built from them
		// as "<id> <title>.pdf" and ".jpg" in the documents folder, e.g. id 7 and title "Shoot"
		// give ".../7 Shoot.pdf".
		long id = ids.get(position);
		String title = titles.get(position);
		//on click action if it is an actual release
		if (id > -1) {
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// options and actions are kept in the same order: first label with the preview
					// action, second with the remove action.
					CharSequence[] options = {activity.getString(R.string.preview), activity.getString(R.string.remove)};
					AppUtils.ItemAction[] actions = new AppUtils.ItemAction[]{new AppUtils.ItemAction() {
						@Override
						public void perform() {
							Intent i = new Intent(activity, PdfViewActivity.class);
							// The id is narrowed to int for the extra and for the database calls
							// below.
							i.putExtra("id", (int) id);
							i.putExtra("pdf_path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppUtils.appFolder + "/" + AppUtils.documentsFolder + "/" + id + " " + title + ".pdf");
							i.putExtra("jpg_path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppUtils.appFolder + "/" + AppUtils.documentsFolder + "/" + id + " " + title + ".jpg");
							activity.startActivity(i);
						}
					},
							new AppUtils.ItemAction() {
								@Override
								public void perform() {
									ReleaseDatabaseHelper dbHelper = new ReleaseDatabaseHelper(activity);
									// Unlinks the release from its session, then loadReleases
									// re-queries and refreshes the grid.
									dbHelper.clearReleaseEvent((int) id);
									dbHelper.close();
									loadReleases();
								}
							}};
					AppUtils.showItemsDialog(activity, options, actions);
				}
			});
			//linking another release to this session
		} else
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showReleasesDialog();
				}
			});

	}

	@Override
	public int getItemCount() {
		// Counts the add entry too, so the result is at least 1 even with no linked releases.
		return ids.size();
	}

	/**
	 * Holds the views of one releases_list_item row; DialogListAdapter stores it as the row's tag
	 * so a reused row skips the findViewById lookups.
	 */
	public static class ListItemViews {
		TextView nameView;
		ImageView imageView;
		TextView dateView;
		TextView templateView;
		ImageView checkView;

		public ListItemViews(View view) {
			nameView = view.findViewById(R.id.item_name);
			imageView = view.findViewById(R.id.list_item_image);
			dateView = view.findViewById(R.id.item_date);
			templateView = view.findViewById(R.id.item_template_name);
			checkView = view.findViewById(R.id.checkImage);
		}
	}

	/**
	 * Shows the dialog first and fills its list afterwards; the same dialog instance is passed to
	 * the adapter so a row click can dismiss it.
	 */
	private void showReleasesDialog() {
		View layout = View.inflate(activity, R.layout.releases_dialog, null);
		//show dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogStyle);
		builder.setView(layout)
				.setCancelable(true);
		AlertDialog releasesDialog = builder.create();
		releasesDialog.show();

		//get list view
		ListView listView = layout.findViewById(R.id.releases_list);
		//fill data
		ArrayList<String> itemNames = new ArrayList<>();
		ArrayList<String> templateNames = new ArrayList<>();
		ArrayList<Integer> itemIds = new ArrayList<>();
		ArrayList<Bitmap> thumbnails = new ArrayList<>();
		ArrayList<String> dates = new ArrayList<>();
		ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(activity);
		// Reads releases of MainActivity.selectedProfileId; columns are 0 id, 1 template id, 2
		// name, 3 image blob, 4 date text.
		Cursor c = db.getReleasesByProfile(MainActivity.selectedProfileId);
		// The first row is handled here and the rest in the while loop with an identical body, so
		// any change to one copy must be made in the other.
		if (c.moveToFirst()) {
			itemIds.add(c.getInt(0));

			// Each row runs its own template-title query; when nothing is found an empty string is
			// added so templateNames stays aligned with the other lists.
			Cursor templateTitle = db.getTemplateTitle(c.getInt(1));
			templateTitle.moveToFirst();
			if (templateTitle.moveToFirst())
				templateNames.add(templateTitle.getString(0));
			else
				templateNames.add("");
			templateTitle.close();

			itemNames.add(c.getString(2));
			// Thumbnails are decoded, scaled to the list_item_image_dim dimension and given
			// rounded corners; a null blob stores null, which getView later draws as the tinted
			// placeholder.
			if (c.getBlob(3) != null)
				thumbnails.add(AppUtils.roundCorners(
						AppUtils.scaleBitmap(
								BitmapFactory.decodeByteArray(c.getBlob(3), 0, c.getBlob(3).length),
								activity.getResources().getDimension(R.dimen.list_item_image_dim), true)));
			else
				thumbnails.add(null);
			dates.add(c.getString(4));
			while (c.moveToNext()) {
				itemIds.add(c.getInt(0));

				Cursor nextTemplateTitle = db.getTemplateTitle(c.getInt(1));
				nextTemplateTitle.moveToFirst();
				if (nextTemplateTitle.moveToFirst())
					templateNames.add(nextTemplateTitle.getString(0));
				else
					templateNames.add("");
				nextTemplateTitle.close();

				itemNames.add(c.getString(2));
				if (c.getBlob(3) != null)
					thumbnails.add(AppUtils.roundCorners(
							AppUtils.scaleBitmap(
									BitmapFactory.decodeByteArray(c.getBlob(3), 0, c.getBlob(3).length),
									activity.getResources().getDimension(R.dimen.list_item_image_dim), true)));
				else
					thumbnails.add(null);
				dates.add(c.getString(4));
			}
		}
		c.close();
		db.close();

		//show the last rows first

		Collections.reverse(itemNames);
		Collections.reverse(templateNames);
		Collections.reverse(dates);
		Collections.reverse(itemIds);
		Collections.reverse(thumbnails);

		DialogListAdapter adapter = new DialogListAdapter(releasesDialog, itemNames, templateNames, itemIds, thumbnails, dates);
		listView.setAdapter(adapter);
	}

	/**
	 * Backs the picker dialog's ListView from five parallel lists already in display order;
	 * clicking a row links that release to the session.
	 */
	private class DialogListAdapter extends BaseAdapter {
		private ArrayList<String> itemNames = new ArrayList<>();
		private ArrayList<String> templateNames = new ArrayList<>();
		private ArrayList<Integer> itemIds = new ArrayList<>();
		private ArrayList<Bitmap> thumbnails = new ArrayList<>();
		private ArrayList<String> dates = new ArrayList<>();
		private AlertDialog dialog;

		DialogListAdapter(AlertDialog dialog, ArrayList<String> itemNames, ArrayList<String> templateNames,
		                  ArrayList<Integer> itemIds, ArrayList<Bitmap> thumbnails, ArrayList<String> dates) {
			this.itemNames = itemNames;
			this.templateNames = templateNames;
			this.itemIds = itemIds;
			this.thumbnails = thumbnails;
			this.dates = dates;
			this.dialog = dialog;
		}

		@Override
		public int getCount() {
			return itemIds.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the release id as a String, while getItemId returns the position
			// rather than the release id.
			return idAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public String idAt(int position) {
			return String.valueOf(itemIds.get(position));
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemViews views = null;

			// A new row is inflated and its ListItemViews stored as tag; a recycled row reuses the
			// tag, so every field below must be set again for the new position.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.releases_list_item, parent, false);
				views = new ListItemViews(convertView);
				convertView.setTag(views);
			} else {
				views = (ListItemViews) convertView.getTag();
			}
			if (thumbnails.get(position) != null) {
				views.imageView.setImageBitmap(thumbnails.get(position));
				views.imageView.setColorFilter(null);
			} else {
				views.imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_image));
				views.imageView.setColorFilter(SplashActivity.themeColors.placeholderColor);
			}
			views.nameView.setText(itemNames.get(position));
			views.templateView.setText(templateNames.get(position));

			// Expects a single "T" between date and time and shows the time above the date; the
			// value must contain a "T" because element 1 is read.
			String[] dateAndTime = dates.get(position).split("T");
			views.dateView.setText(dateAndTime[1] + "\r\n" + dateAndTime[0]);
			// The check mark is hidden for every row in this picker.
			views.checkView.setVisibility(View.INVISIBLE);

			// The listener is set again on each call because a recycled row now stands for a
			// different position; clicking links, reloads the outer grid and closes the dialog.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(activity);
					db.setReleaseEvent(sessionId, itemIds.get(position));
					db.close();
					loadReleases();
					dialog.dismiss();
				}
			});
			return convertView;
		}
	}
}
