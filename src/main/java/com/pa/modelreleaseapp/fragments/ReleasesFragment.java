/*
 * Shows the releases of the profile in MainActivity.selectedProfileId as a list, lets the user
 * search them, and lets the user select several to delete or share. onStart calls loadReleases,
 * which reads the database on a worker thread and then installs five parallel lists (title,
 * template name, id, thumbnail, date) and a full adapter on the UI thread. filterReleases reads
 * those lists and installs a separate filtered adapter, using a list of flags to cancel older
 * searches. A long click enters selection mode, which collects release ids in selectedIds and
 * shows the releases_actions bar; the delete, share and select-all icons act on that set, and
 * delete and share look up each id's title in the full lists to build the "<id> <title>" file
 * names under the documents folder on external storage.
 */
package com.pa.modelreleaseapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pa.modelreleaseapp.CreationActivity;
import com.pa.modelreleaseapp.HelperActivity;
import com.pa.modelreleaseapp.MainActivity;
import com.pa.modelreleaseapp.PdfViewActivity;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.databinding.ReleasesBaseBinding;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.GenericFileProvider;
import com.pa.modelreleaseapp.helpers.PdfDocumentGenerator;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReleasesFragment extends Fragment {
    private ListView releaseList;
    /**
     * releaseAdapter always shows the full lists from the last loadReleases. searchAdapter shows
     * the result of the last search that was not cancelled.
     */
    private ReleaseAdapter releaseAdapter, searchAdapter;
    private TextView headerText;
    private String headerString;
    private EditText searchInput;
    private ImageButton newButton;
    /**
     * Holds the most recent search worker; filterReleases replaces it with a new thread on every
     * call.
     */
    Thread searchThread = new Thread();
    /**
     * Parallel lists: index j in each of the five refers to the same release. loadReleases
     * replaces them as a set, on the UI thread.
     */
    private ArrayList<String> titles = new ArrayList<>(), templateNames = new ArrayList<>();
    private ArrayList<Integer> releaseIds = new ArrayList<>();
    private ArrayList<Bitmap> thumbnails = new ArrayList<>();
    private ArrayList<String> dates = new ArrayList<>();

    /**
     * One flag per search started, where true means cancelled. Entries are only appended, so
     * search i keeps index i for its whole life. The list is synchronized because search workers
     * read it while the UI thread sets it.
     */
    private List<Boolean> searchFlags = Collections.synchronizedList(new ArrayList<Boolean>());
    private ImageView searchImage;
    /**
     * selectionMode and selectedIds are shared by both adapters. Storing release ids rather than
     * positions lets a selection survive switching between the full and filtered lists.
     */
    private boolean selectionMode = false;
    private Set<Integer> selectedIds = new HashSet<>();

    /**
     * Binds the layout, tints the icons and wires the new-release button, the search box and the
     * three selection actions (delete, share, select all).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is bound to SplashActivity.themeColors, which also supplies the primary and
        // accent colours used below.
        ReleasesBaseBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false);
        binding.setItem(SplashActivity.themeColors);
        View v = binding.getRoot();
        releaseList = (ListView) v.findViewById(R.id.created_releases_list);
        headerText = (TextView) v.findViewById(R.id.created_releases_list_header);
        searchInput = (EditText) v.findViewById(R.id.releases_search_input);
        searchImage = (ImageView) v.findViewById(R.id.release_search_image);
        // The search icon uses the window background colour while the query is empty and the
        // accent colour while a search is active, as the text watcher below switches it.
        searchImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorWindowBackground));
        newButton = (ImageButton) v.findViewById(R.id.new_creation_button);
        newButton.setColorFilter(SplashActivity.themeColors.primaryColor);
        newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new release needs a complete profile record. Otherwise the helper screen opens
                // with code 5, and onActivityResult retries the click when that screen succeeds.
                if (AppUtils.isRecordComplete(getActivity(), MainActivity.selectedProfileId)) {
                    Intent myIntent = new Intent(getActivity(), CreationActivity.class);
                    getActivity().startActivity(myIntent);
                } else {
                    Intent i = new Intent(getActivity(), HelperActivity.class);
                    i.putExtra("code", 5);
                    startActivityForResult(i, 5);
                }
            }
        });
        // Only afterTextChanged acts, so every edit, including setText calls from other methods,
        // either starts a search or restores the full list.
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // The query is lowercased here, and filterReleases lowercases titles and
                    // template names, so matching ignores case.
                    filterReleases(s.toString().toLowerCase());
                    searchImage.setColorFilter(SplashActivity.themeColors.accentColor);
                } else {
                    // An empty query stops the running search and puts the full adapter back. The
                    // header is rebuilt from titles.size() because a search may have replaced it
                    // with a filtered count.
                    if (searchFlags.size() > 0)
                        searchFlags.set(searchFlags.size() - 1, true);
                    releaseList.setAdapter(releaseAdapter);
                    if (titles.size() == 1)
                        headerText.setText(getResources().getString(R.string.created_releases_header_one));
                    else if (titles.size() > 1)
                        headerText.setText(titles.size() + " " + getResources().getString(R.string.created_releases_header_many));
                    else
                        headerText.setText(getResources().getString(R.string.no_created_releases));
                    searchImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorWindowBackground));

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Delete and share act on selectedIds. Their icons sit in the releases_actions bar, which
        // is visible only in selection mode.
        ImageView delete = (ImageView) v.findViewById(R.id.delete_releases);
        delete.setColorFilter(SplashActivity.themeColors.accentColor);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        ImageView share = (ImageView) v.findViewById(R.id.share_releases);
        share.setColorFilter(SplashActivity.themeColors.accentColor);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReleases();
            }
        });
        ImageView selectAll = (ImageView) v.findViewById(R.id.select_all_releases);
        selectAll.setColorFilter(SplashActivity.themeColors.accentColor);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReleaseAdapter) releaseList.getAdapter()).toggleSelectAll();
            }
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success for request 5, the profile helper, profiles reload and the new-release button
        // is clicked again, so the completeness check runs a second time with fresh data.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                // Refresh Profiles
                ((MainActivity) getActivity()).loadProfiles();
                newButton.performClick();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start makes a release created in CreationActivity, or changed
        // elsewhere, show up when the user comes back.
        loadReleases();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the five parallel lists on a worker thread and installs them and a new
     * releaseAdapter on the UI thread. The lists are replaced with new instances rather than
     * cleared, so an adapter built earlier keeps its own lists.
     */
    public void loadReleases() {
        // Removing the adapter while loading keeps stale rows from being clicked, and the header
        // shows the loading text until the worker posts its result.
        headerText.setText(getResources().getString(R.string.loading_releases));
        releaseList.setAdapter(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> titles = new ArrayList<>();
                final ArrayList<Integer> releaseIds = new ArrayList<>();
                final ArrayList<String> templateNames = new ArrayList<>();
                final ArrayList<Bitmap> thumbnails = new ArrayList<>();
                final ArrayList<String> dates = new ArrayList<>();
                // Cursor columns as read below: 0 release id, 1 template id, 2 title, 3 thumbnail
                // blob, 4 date string.
                ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());
                Cursor c = db.getReleasesByProfile(MainActivity.selectedProfileId);
                // Header default is no releases. It becomes the singular text after the first row,
                // and each further row sets it to count plus the plural text; three rows, for
                // example, end with "3 " followed by the plural string.
                headerString = getResources().getString(R.string.no_created_releases);
                if (c.moveToFirst()) {
                    headerString = getResources().getString(R.string.created_releases_header_one);
                    releaseIds.add(c.getInt(0));
                    // Template name lookup. If the stored template id finds no row and is not -10,
                    // AppUtils.selectTemplateId picks another id from the stored ids, the stored
                    // id and the number of built-in template titles, and that id is looked up
                    // instead. Id -10, or a failed second lookup, gives an empty name, so the
                    // lists stay the same length.
                    Cursor t = db.getTemplateTitle(c.getInt(1));
                    t.moveToFirst();
                    if (t.moveToFirst())
                        templateNames.add(t.getString(0));
                    else if(c.getInt(1) != -10){
                        String[] allTemplates = getActivity().getResources().getStringArray(R.array.templates_titles);
                        t.close();
                        t = db.getTemplateTitle(AppUtils.selectTemplateId(db.getTemplateIds(), c.getInt(1), allTemplates.length));
                        Log.d("DEVCURSOR", "TempId:new" + t);
                        if (!t.moveToFirst())
                            templateNames.add("");
                        else {
                            templateNames.add(t.getString(0));
                        }
                    } else
                        templateNames.add("");
                    t.close();
                    titles.add(c.getString(2));
                    // A stored blob is decoded, scaled to list_item_image_dim and given rounded
                    // corners. A null blob adds a null entry, which getView draws as the
                    // placeholder image.
                    if (c.getBlob(3) != null) {
                        Bitmap b = BitmapFactory.decodeByteArray(c.getBlob(3), 0, c.getBlob(3).length);
                        b = AppUtils.roundCorners(AppUtils.scaleBitmap(b, getResources().getDimension(R.dimen.list_item_image_dim), true));
                        thumbnails.add(b);
                    } else
                        thumbnails.add(null);
                    dates.add(c.getString(4));
                    // The remaining rows repeat the same steps as the first, and each one also
                    // updates the plural header count.
                    while (c.moveToNext()) {
                        releaseIds.add(c.getInt(0));
                        Cursor tc = db.getTemplateTitle(c.getInt(1));
                        tc.moveToFirst();
                        if (tc.moveToFirst())
                            templateNames.add(tc.getString(0));
                        else if(c.getInt(1) != -10){
                            String[] allTemplates = getActivity().getResources().getStringArray(R.array.templates_titles);
                            tc.close();
                            tc = db.getTemplateTitle(AppUtils.selectTemplateId(db.getTemplateIds(), c.getInt(1), allTemplates.length));
                            Log.d("DEVCURSOR", "TempId:new" + tc);
                            if (!tc.moveToFirst())
                                templateNames.add("");
                            else {
                                templateNames.add(tc.getString(0));
                            }

                        } else
                            templateNames.add("");
                        tc.close();
                        titles.add(c.getString(2));
                        headerString = releaseIds.size() + " " + getResources().getString(R.string.created_releases_header_many);
                        if (c.getBlob(3) != null) {
                            Bitmap b = BitmapFactory.decodeByteArray(c.getBlob(3), 0, c.getBlob(3).length);
                            b = AppUtils.roundCorners(AppUtils.scaleBitmap(b, getResources().getDimension(R.dimen.list_item_image_dim), true));
                            thumbnails.add(b);
                        } else
                            thumbnails.add(null);
                        dates.add(c.getString(4));
                    }
                }
                c.close();
                db.close();
                // All five lists are reversed in the same way, so indices stay aligned and the
                // last row the query returned is shown first; rows A, B, C are shown as C, B, A.
                Collections.reverse(titles);
                Collections.reverse(templateNames);
                Collections.reverse(dates);
                Collections.reverse(releaseIds);
                Collections.reverse(thumbnails);
                // getActivity() returns null once the fragment is detached; the exception that
                // follows is caught, and the loaded data is dropped.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Swapping the fields on the UI thread means getView, filterReleases
                            // and the selection actions, which all run there, never see a
                            // half-built list.
                            ReleasesFragment.this.titles = titles;
                            ReleasesFragment.this.releaseIds = releaseIds;
                            ReleasesFragment.this.templateNames = templateNames;
                            ReleasesFragment.this.thumbnails = thumbnails;
                            ReleasesFragment.this.dates = dates;
                            releaseAdapter = new ReleaseAdapter(titles, templateNames, releaseIds, thumbnails, dates);
                            releaseList.setAdapter(releaseAdapter);
                            headerText.setText(headerString);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Starts a background search of the current lists for rows whose title or template name
     * contains searchString. Each call cancels the previous search, so only the newest can replace
     * the list. For example, typing "a" then "ab" gives the first search index 0; the second sets
     * flag 0 to true and takes index 1.
     */
    void filterReleases(final String searchString) {
        // With no releases there is nothing to filter, and the list and header stay as they are.
        if (titles.size() == 0)
            return;
        // Mark the latest running search as cancelled
        if (searchFlags.size() > 0)
            searchFlags.set(searchFlags.size() - 1, true);
        // The flag index i is taken here, when this search appends its own flag.
        final int i = searchFlags.size();
        searchFlags.add(false);
        // The search reads the lists as they are now and fills its own results.
        final ArrayList<String> titles = this.titles;
        final ArrayList<Integer> releaseIds = this.releaseIds;
        final ArrayList<String> templateNames = this.templateNames;
        final ArrayList<Bitmap> thumbnails = this.thumbnails;
        final ArrayList<String> dates = this.dates;
        // The worker keeps the original order and copies each matching row into five new lists, so
        // index j still lines up across them.
        searchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> filteredTitles = new ArrayList<>();
                final ArrayList<Integer> filteredReleaseIds = new ArrayList<>();
                final ArrayList<String> filteredTemplateNames = new ArrayList<>();
                final ArrayList<Bitmap> filteredThumbnails = new ArrayList<>();
                final ArrayList<String> filteredDates = new ArrayList<>();
                final String headerString;

                for (int j = 0; j < titles.size(); j++) {
                    // Checked for every row so a newer search, or an emptied query, stops this
                    // scan early.
                    if (searchFlags.get(i))
                        return;
                    if (titles.get(j).toLowerCase().contains(searchString) ||
                            templateNames.get(j).toLowerCase().contains(searchString)) {
                        filteredTitles.add(titles.get(j));
                        filteredReleaseIds.add(releaseIds.get(j));
                        filteredTemplateNames.add(templateNames.get(j));
                        filteredThumbnails.add(thumbnails.get(j));
                        filteredDates.add(dates.get(j));
                    }
                }
                // Checked again so a search cancelled on the last row does not build a header.
                if (searchFlags.get(i))
                    return;
                // Exactly one match gives the singular text; any other count, including zero,
                // gives the count plus the plural text, for example "0 " followed by the plural
                // string.
                if (filteredTitles.size() == 1)
                    headerString = getResources().getString(R.string.created_releases_header_one);
                else
                    headerString = filteredTitles.size() + " " + getResources().getString(R.string.created_releases_header_many);

                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag can be set between posting and running this block. Checking
                            // it again stops a stale result from replacing a newer search or the
                            // full list restored for an empty query.
                            if (searchFlags.get(i))
                                return;
                            searchAdapter = new ReleaseAdapter(filteredTitles, filteredTemplateNames, filteredReleaseIds, filteredThumbnails, filteredDates);
                            releaseList.setAdapter(searchAdapter);
                            headerText.setText(headerString);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        searchThread.start();
    }

    /**
     * List adapter over five parallel lists passed in by reference, so it shows whatever those
     * list objects hold. The field initialisers are replaced in the constructor.
     */
    private class ReleaseAdapter extends BaseAdapter {
        private ArrayList<String> names = new ArrayList<>(), templates = new ArrayList<>();
        private ArrayList<Integer> releaseIds = new ArrayList<>();
        private ArrayList<Bitmap> thumbnails = new ArrayList<>();
        private ArrayList<String> dates = new ArrayList<>();

        ReleaseAdapter(ArrayList<String> titles, ArrayList<String> t, ArrayList<Integer> r, ArrayList<Bitmap> i, ArrayList<String> d) {
            names = titles;
            templates = t;
            releaseIds = r;
            thumbnails = i;
            dates = d;
        }

        @Override
        public int getCount() {
            // The row count comes from releaseIds, so the other four lists must be at least as
            // long.
            return releaseIds.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the release id as a string, while getItemId returns only the
            // position.
            return getIdString(position);
        }

        public String getIdString(int position) {
            return String.valueOf(releaseIds.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled: a new row is inflated only when there is none to reuse, and its
            // ViewHolder is kept in the view tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.releases_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row may still carry the placeholder tint, so a real thumbnail clears the
            // colour filter. The placeholder is decoded from no_image and tinted with the accent
            // colour.
            if (thumbnails.get(position) != null) {
                holder.thumbnailImage.setImageBitmap(thumbnails.get(position));
                holder.thumbnailImage.setColorFilter(null);
            } else {
                holder.thumbnailImage.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.no_image));
                holder.thumbnailImage.setColorFilter(SplashActivity.themeColors.accentColor);
            }
            holder.nameText.setText(names.get(position));
            holder.templateText.setText(templates.get(position));
            // Each date must contain a "T". The part after it is shown first and the part before
            // it on the next line, so "<day>T<time>" shows the time above the day.
            String[] splitDateTime = dates.get(position).split("T");
            holder.dateText.setText(splitDateTime[1] + "\r\n" + splitDateTime[0]);
            // The check mark comes from selectedIds rather than the recycled view, so selections
            // show correctly after scrolling and after switching adapters.
            if (selectedIds.contains(releaseIds.get(position)))
                holder.checkImage.setVisibility(View.VISIBLE);
            else
                holder.checkImage.setVisibility(View.INVISIBLE);
            // In selection mode a click toggles the row. Removing the last selected id ends
            // selection mode and hides the actions bar. Outside selection mode a click opens
            // PdfViewActivity with the id and the PDF and JPG paths "<id> <title>.pdf" and "<id>
            // <title>.jpg"; id 7 titled "Shoot" gives "7 Shoot.pdf".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionMode) {
                        if (holder.checkImage.getVisibility() == View.VISIBLE) {
                            holder.checkImage.setVisibility(View.GONE);
                            selectedIds.remove(releaseIds.get(position));
                            if (selectedIds.size() == 0) {
                                getActivity().findViewById(R.id.releases_actions).setVisibility(View.GONE);
                                selectionMode = false;
                            }
                        } else {
                            holder.checkImage.setVisibility(View.VISIBLE);
                            selectedIds.add(releaseIds.get(position));
                        }
                    } else {
                        Intent in = new Intent(getActivity(), PdfViewActivity.class);
                        in.putExtra("id", releaseIds.get(position));
                        in.putExtra("pdf_path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppUtils.appFolder
                                + "/" + AppUtils.documentsFolder + "/" + releaseIds.get(position) + " " + names.get(position) + ".pdf");
                        in.putExtra("jpg_path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppUtils.appFolder
                                + "/" + AppUtils.documentsFolder + "/" + releaseIds.get(position) + " " + names.get(position) + ".jpg");
                        startActivity(in);
                    }
                }
            });
            // A long click with no selection starts selection mode with this row and shows the
            // actions bar; in selection mode it toggles the row like a click. Returning true
            // consumes the event.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (selectionMode) {
                        if (holder.checkImage.getVisibility() == View.VISIBLE) {
                            holder.checkImage.setVisibility(View.GONE);
                            selectedIds.remove(releaseIds.get(position));
                            if (selectedIds.size() == 0) {
                                getActivity().findViewById(R.id.releases_actions).setVisibility(View.GONE);
                                selectionMode = false;
                            }
                        } else {
                            holder.checkImage.setVisibility(View.VISIBLE);
                            selectedIds.add(releaseIds.get(position));
                        }
                    } else {
                        selectionMode = true;
                        getActivity().findViewById(R.id.releases_actions).setVisibility(View.VISIBLE);
                        holder.checkImage.setVisibility(View.VISIBLE);
                        selectedIds.add(releaseIds.get(position));
                    }
                    return true;
                }
            });
            return convertView;
        }

        /**
         * If every id in this adapter is already selected, the whole selection is cleared and the
         * full list comes back with the search text emptied. Otherwise this adapter's ids are
         * added and the rows are redrawn with check marks. For example, with filtered ids {3,5}
         * and selection {3}, the first press gives {3,5} and the second clears everything,
         * including ids selected outside the filter.
         */
        void toggleSelectAll() {
            if (selectedIds.containsAll(releaseIds)) {
                selectedIds.clear();
                selectionMode = false;
                getActivity().findViewById(R.id.releases_actions).setVisibility(View.GONE);
                searchInput.setText("");
                releaseList.setAdapter(releaseAdapter);
                releaseAdapter.notifyDataSetChanged();
            } else {
                selectedIds.addAll(releaseIds);
                this.notifyDataSetChanged();
            }
        }

    }

    /**
     * Caches the five child views of releases_list_item, so the lookups run once per inflated row
     * instead of on every bind.
     */
    public static class ViewHolder {
        TextView nameText, dateText, templateText;
        ImageView thumbnailImage, checkImage;

        public ViewHolder(View itemView) {
            nameText = (TextView) itemView.findViewById(R.id.item_name);
            thumbnailImage = (ImageView) itemView.findViewById(R.id.list_item_image);
            dateText = (TextView) itemView.findViewById(R.id.item_date);
            templateText = (TextView) itemView.findViewById(R.id.item_template_name);
            checkImage = (ImageView) itemView.findViewById(R.id.checkImage);
        }
    }

    /**
     * Asks for confirmation with the number of selected releases. On yes, a worker deletes each
     * selected release under a non-cancelable progress dialog, then the UI thread hides the
     * actions bar, reloads the list and clears the search.
     */
    void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        builder.setMessage(String.format(getResources().getString(R.string.NAL_verify_multiple_releases_delete),
                String.valueOf(selectedIds.size())))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(android.R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.DialogStyle);
                                progressDialog.setMessage(getString(R.string.deleting_message));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each id's title is found through releaseIds.indexOf on
                                        // the full lists, which the file names need, so every
                                        // selected id must be in the currently loaded lists.
                                        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());
                                        File folder = new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
                                        folder.mkdirs();
                                        File documentsFolder = new File(folder, AppUtils.documentsFolder);
                                        documentsFolder.mkdirs();
                                        for (int id : selectedIds) {
                                            // The database row goes first. Then the PDF and the
                                            // JPG are deleted, along with the entry named by id
                                            // and title with no extension.
                                            db.deleteRelease(id);
                                            File pdf = new File(documentsFolder, id + " " +
                                                    titles.get(releaseIds.indexOf(id)) + ".pdf");
                                            pdf.delete();
                                            new File(documentsFolder, id + " " +
                                                    titles.get(releaseIds.indexOf(id)) + ".jpg").delete();
                                            File jpg = new File(documentsFolder, id + " " +
                                                    titles.get(releaseIds.indexOf(id)));
                                            AppUtils.deleteDirectoryTree(jpg);
                                        }
                                        db.close();
                                        // The selection is cleared only after the loop, because
                                        // the loop iterates over selectedIds.
                                        selectedIds.clear();
                                        selectionMode = false;
                                        try {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    getActivity().findViewById(R.id.releases_actions).setVisibility(View.GONE);
                                                    progressDialog.cancel();
                                                    loadReleases();
                                                    searchInput.setText("");
                                                }
                                            });
                                        } catch (Exception e) {
                                        }
                                    }
                                }).start();
                            }
                        })
                .setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    void shareReleases() {
        // setAction replaces the ACTION_SEND given to the constructor, so the intent is sent as
        // ACTION_SEND_MULTIPLE with any MIME type.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra("finishActivityOnSaveCompleted", true);
        shareIntent.setType("*/*");
        File folder = new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
        folder.mkdirs();
        final File documentsFolder = new File(folder, AppUtils.documentsFolder);
        documentsFolder.mkdirs();
        final ArrayList<Uri> attachments = new ArrayList<>();
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.DialogStyle);
        // PDFs still being made; the UI thread counts them down and shares once all are done.
        final int[] pending = {0};
        for (final int releaseId : selectedIds) {
            File pdf = new File(documentsFolder, releaseId + " " +
                    titles.get(releaseIds.indexOf(releaseId)) + ".pdf");
            File jpg = new File(documentsFolder, releaseId + " " +
                    titles.get(releaseIds.indexOf(releaseId)) + ".jpg");
            // A release whose PDF file exists is attached at once, with its JPG when that exists.
            // Otherwise its PDF is generated on a worker.
            if (pdf.exists() && !pdf.isDirectory()) {
                if (jpg.exists()) {
                    attachments.add(GenericFileProvider.getFileUri(getActivity(), pdf));
                    attachments.add(GenericFileProvider.getFileUri(getActivity(), jpg));
                } else
                    attachments.add(GenericFileProvider.getFileUri(getActivity(), pdf));
            } else {
                // The progress dialog is shown once, for the first release whose PDF is missing,
                // and it stays up until every generator has finished.
                if (!progressDialog.isShowing()) {
                    progressDialog.setMessage(getResources().getString(R.string.generating_missing_releases_pdf_message));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
                // The title is read on the UI thread before the worker starts, so the worker never
                // reads the shared lists.
                final String name = titles.get(releaseIds.indexOf(releaseId));
                pending[0]++;
                // Each generating thread makes its PDF. Its files are attached on the UI thread,
                // and the last one to finish closes the dialog and opens the one chooser.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The worker generates the PDF, then looks for the PDF and JPG under the
                        // same "<id> <title>" names.
                        new PdfDocumentGenerator(getActivity(), releaseId).generatePdf(0, true);
                        final File pdf = new File(documentsFolder, releaseId + " " +
                                name + ".pdf");
                        final File jpg = new File(documentsFolder, releaseId + " " +
                                name + ".jpg");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If generation left no PDF, nothing is attached for this release,
                                // but the counter below still goes down so the dialog closes.
                                if (pdf.exists()) {
                                    attachments.add(GenericFileProvider.getFileUri(getActivity(), pdf));
                                    if (jpg.exists())
                                        attachments.add(GenericFileProvider.getFileUri(getActivity(), jpg));
                                }
                                // pending is changed only on the UI thread, so the count needs no
                                // locking. With three selected releases of which two lack a PDF,
                                // pending reaches 2; the first generator to finish brings it to 1
                                // and returns, and the second brings it to 0, closes the dialog
                                // and shares.
                                if (--pending[0] > 0)
                                    return;
                                progressDialog.dismiss();
                                if (attachments.size() > 0)
                                    shareAttachments(shareIntent, attachments);
                            }
                        });
                    }
                }).start();
            }
        }
        // With every PDF already on disk the chooser opens here, and no dialog was shown.
        // Otherwise the last generator opens it.
        if (pending[0] == 0 && attachments.size() > 0)
            shareAttachments(shareIntent, attachments);
    }

    // Opens the one chooser with the attachments, then clears the selection.
    private void shareAttachments(Intent shareIntent, ArrayList<Uri> attachments) {
        // Every URI goes in EXTRA_STREAM as one list, which the multiple-send action expects.
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        // If no chooser can be started, the error message is shown as a toast and the selection is
        // still cleared.
        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_pdf_and_jpg_title)));
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        selectedIds.clear();
    }

    /**
     * Sets the query from outside the fragment. The text watcher reacts to it, so a non-empty
     * string starts a search and an empty one restores the full list.
     */
    public void setSearchText(String s) {
        searchInput.setText(s);
    }
}
