/*
 * Shows the selected profile's saved releases in a searchable list and lets the user delete or
 * share the PDFs of several releases at once. loadReleases reads the rows on a background thread
 * into five parallel lists (title, template name, id, thumbnail, date) that share one index per
 * release. It then installs those lists and a fresh adapter on the UI thread. Typing in the search
 * box runs filterReleases, which builds filtered copies on another thread and uses filterFlags to
 * cancel older searches. A long press starts selection mode; selectedIds and selectionMode are
 * shared by the adapter, the delete dialog and the share action, and onStart reloads the list.
 */
package com.pa.modelreleaseapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.pa.modelreleaseapp.helpers.PdfDocumentGenerator;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeFragment extends Fragment {

    private ListView releasesList;
    private TextView headerText;
    private EditText searchInput;
    private ImageView searchImage;
    private ImageButton newCreationButton;

    /**
     * Holds the most recent filter worker; it is replaced on every search. Older searches are
     * stopped through filterFlags, not through this reference.
     */
    Thread filterThread = new Thread();

    private ReleasesAdapter releaseAdapter;
    /**
     * releaseAdapter always shows the full lists from the last load, and filteredAdapter shows the
     * latest search result, so clearing the search can switch back without querying the database
     * again.
     */
    private ReleasesAdapter filteredAdapter;

    /**
     * These five lists are parallel: index i in each describes the same release. Any add, remove
     * or reorder must be applied to all five, or titles, ids and thumbnails stop matching.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> templateNames = new ArrayList<>();
    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<Bitmap> thumbnails = new ArrayList<>();
    private ArrayList<String> dates = new ArrayList<>();

    /**
     * One entry per search started, where the index is the search number and true means cancelled.
     * Worker threads read it while the UI thread writes it, hence the synchronized list. Entries
     * are only added, never removed.
     */
    private List<Boolean> filterFlags = Collections.synchronizedList(new ArrayList<Boolean>());

    /**
     * selectedIds holds release ids, not list positions, so a selection stays valid when the list
     * switches between the full and the filtered adapter.
     */
    private boolean selectionMode = false;
    private Set<Integer> selectedIds = new HashSet<>();

    /**
     * Written by the load worker and read by the runnable it posts to the UI thread, which shows
     * it in the header.
     */
    private String headerString;

    /*Method that retrieves all records from the releases database and populates adapter*/
    public void loadReleases(){
        // The list is emptied and a loading text is shown while the worker runs, so stale rows
        // cannot be tapped during a reload.
        headerText.setText(getResources().getString(R.string.loading_releases));
        releasesList.setAdapter(null);
        new Thread(new Runnable(){
            @Override
            public void run(){
                // New lists are created here instead of clearing the old ones. The adapter on
                // screen and a running filter keep the previous lists until the UI thread swaps in
                // these lists and a new adapter.
                final ArrayList<String> titles = new ArrayList<>();
                final ArrayList<Integer> ids = new ArrayList<>();
                final ArrayList<String> templateNames = new ArrayList<>();
                final ArrayList<Bitmap> thumbnails = new ArrayList<>();
                final ArrayList<String> dates = new ArrayList<>();

                ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());
                // The profile id is read when the worker runs, so the list belongs to whichever
                // profile is selected at that moment.
                Cursor results = db.getReleasesByProfile(MainActivity.selectedProfileId);
                // Header rules: with no rows the "no releases" text stays, the first row sets the
                // singular header, and each later row rewrites it with the count. For example,
                // three rows end as "3 " plus the plural string.
                headerString = getResources().getString(R.string.no_created_releases);
                // Cursor columns used here: 0 id, 1 template id, 2 title, 3 thumbnail blob, 4
                // date. The first row is handled before the loop with the same steps as the loop
                // body.
                if(results.moveToFirst()){
                    headerString = getResources().getString(R.string.created_releases_header_one);
                    ids.add(results.getInt(0));
                    // A release whose template title cannot be found gets an empty name. This
                    // keeps templateNames the same length as the other lists and gives the filter
                    // a non-null string to lowercase.
                    Cursor templateNameResults = db.getTemplateTitle(results.getInt(1));
                    templateNameResults.moveToFirst();
                    if(templateNameResults.moveToFirst()){
                        templateNames.add(templateNameResults.getString(0));
                    }else{
                        templateNames.add("");
                    }
                    templateNameResults.close();

                    titles.add(results.getString(2));
                    // The stored image is decoded, scaled to the list item size and given rounded
                    // corners. A missing blob stores null so the indices stay aligned, and getView
                    // then shows a placeholder.
                    if(results.getBlob(3) != null) {
                        thumbnails.add(AppUtils.roundCorners(AppUtils.scaleBitmap(BitmapFactory.decodeByteArray(results.getBlob(3), 0, results.getBlob(3).length), getResources().getDimension(R.dimen.list_item_image_dim), true)));
                    }else{
                        thumbnails.add(null);
                    }
                    dates.add(results.getString(4));

                    while(results.moveToNext()){
                        ids.add(results.getInt(0));
                        Cursor templateNameResultsInner = db.getTemplateTitle(results.getInt(1));
                        templateNameResultsInner.moveToFirst();
                        if(templateNameResultsInner.moveToFirst()){
                            templateNames.add(templateNameResultsInner.getString(0));
                        }else{
                            templateNames.add("");
                        }
                        templateNameResultsInner.close();

                        titles.add(results.getString(2));
                        // Recomputed on each extra row, so after the second row the header reads
                        // "2 " plus the plural string, and the last value holds the final count.
                        headerString =  ids.size() + " " + getResources().getString(R.string.created_releases_header_many);
                        if(results.getBlob(3) != null) {
                            thumbnails.add(AppUtils.roundCorners(AppUtils.scaleBitmap(BitmapFactory.decodeByteArray(results.getBlob(3), 0, results.getBlob(3).length), getResources().getDimension(R.dimen.list_item_image_dim), true)));
                        }else{
                            thumbnails.add(null);
                        }
                        dates.add(results.getString(4));
                    }
                }
                results.close();
                db.close();
                // All five lists are reversed together, which keeps index i pointing at the same
                // release while the display order flips relative to the cursor order.
                Collections.reverse(titles);
                Collections.reverse(templateNames);
                Collections.reverse(dates);
                Collections.reverse(ids);
                Collections.reverse(thumbnails);
                // Any exception from posting is swallowed, for instance when the fragment is no
                // longer attached and getActivity() returns null. In that case the loaded lists
                // are simply dropped.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fields are replaced on the UI thread, which is where
                            // filterReleases, the delete dialog and shareSelected read them.
                            HomeFragment.this.titles = titles;
                            HomeFragment.this.ids = ids;
                            HomeFragment.this.templateNames = templateNames;
                            HomeFragment.this.thumbnails = thumbnails;
                            HomeFragment.this.dates = dates;
                            releaseAdapter = new ReleasesAdapter(titles, templateNames, ids, thumbnails, dates);
                            releasesList.setAdapter(releaseAdapter);
                            headerText.setText(headerString);
                        }
                    });
                }catch(Exception e) { }
            }
        }).start();
    }

    /**
     * Expects a lowercase query, because the caller lowercases it, and matches it as a substring
     * of the lowercased title or template name. For example, "smi" matches the title "John Smith".
     * It does nothing while no releases are loaded.
     */
    void filterReleases(final String query){
        if(titles.size() != 0) {
            // Flag the previous search as cancelled so only the latest one updates the list
            if(filterFlags.size() > 0){
                filterFlags.set(filterFlags.size()-1, true);
            }
            // This is the index of the entry added on the next line, and it identifies this search
            // for its whole run.
            final int currentFlag = filterFlags.size();
            filterFlags.add(false);
            // The run filters the lists as they are now and fills its own results.
            final ArrayList<String> titles = this.titles;
            final ArrayList<Integer> ids = this.ids;
            final ArrayList<String> templateNames = this.templateNames;
            final ArrayList<Bitmap> thumbnails = this.thumbnails;
            final ArrayList<String> dates = this.dates;
            filterThread = new Thread(new Runnable(){
                @Override
                public void run() {
                    final ArrayList<String> filteredTitles = new ArrayList<>();
                    final ArrayList<Integer> filteredIds = new ArrayList<>();
                    final ArrayList<String> filteredTemplateNames = new ArrayList<>();
                    final ArrayList<Bitmap> filteredThumbnails = new ArrayList<>();
                    final ArrayList<String> filteredDates = new ArrayList<>();

                    for (int i = 0; i < titles.size(); i++) {
                        // Checked before every item, so a superseded search stops early and never
                        // posts a result.
                        if (filterFlags.get(currentFlag)) {
                            return;
                        }
                        // On a match, all five filtered lists are appended together, so the
                        // filtered adapter keeps the same index alignment as the full lists.
                        if (titles.get(i).toLowerCase().contains(query) || templateNames.get(i).toLowerCase().contains(query)) {
                            filteredTitles.add(titles.get(i));
                            filteredIds.add(ids.get(i));
                            filteredTemplateNames.add(templateNames.get(i));
                            filteredThumbnails.add(thumbnails.get(i));
                            filteredDates.add(dates.get(i));
                        }
                    }
                    if (!filterFlags.get(currentFlag)) {
                        final String headerString;
                        // Exactly one match gives the singular header; any other count, zero
                        // included, gives the count followed by the plural string, for example "0
                        // " plus that string.
                        if (filteredTitles.size() == 1) {
                            headerString = getResources().getString(R.string.created_releases_header_one);
                        } else {
                            headerString = filteredTitles.size() + " " + getResources().getString(R.string.created_releases_header_many);
                        }
                        try{
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread, because a newer search or an
                                    // emptied search box may have cancelled this one after the
                                    // worker's own check.
                                    if (filterFlags.get(currentFlag)) {
                                        return;
                                    }
                                    filteredAdapter = new ReleasesAdapter(filteredTitles, filteredTemplateNames, filteredIds, filteredThumbnails, filteredDates);
                                    releasesList.setAdapter(filteredAdapter);
                                    headerText.setText(headerString);
                                }
                            });
                        }catch(Exception e) { }
                    }
                }
            });
            filterThread.start();
        }
    }

    /**
     * Asks for confirmation with the number of selected releases. On yes, each selected release's
     * database row and PDF file are removed on a background thread, and then the selection is
     * reset and the list reloaded.
     */
    void showDeleteDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        builder.setMessage(String.format(getResources().getString(R.string.verify_multiple_releases_delete), String.valueOf(selectedIds.size()))).setCancelable(true).setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.DialogStyle);
                progressDialog.setMessage(getString(R.string.deleting_message));
                progressDialog.setCancelable(false);
                progressDialog.show();
                new Thread(new Runnable(){
                    @Override
                    public void run(){
                        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());
                        // Builds the documents folder path under external storage. mkdirs makes
                        // sure both folder levels exist before any file inside them is used.
                        File releasesDirectory = new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
                        releasesDirectory.mkdirs();
                        releasesDirectory = new File(releasesDirectory, AppUtils.documentsFolder);
                        releasesDirectory.mkdirs();
                        for(int i : selectedIds) {
                            db.deleteRelease(i);
                            // PDF files are named "<id> <title>.pdf", so id 7 with the title
                            // "Beach shoot" gives "7 Beach shoot.pdf". The title is looked up
                            // through the id's position in the full ids list, and shareSelected
                            // and getView use the same naming.
                            new File(releasesDirectory, i + " " + titles.get(ids.indexOf(i)) + ".pdf").delete();
                        }
                        db.close();
                        // The selection is cleared only after every selected release has been
                        // handled, because the loop above iterates over this same set.
                        selectedIds.clear();
                        selectionMode = false;
                        try{
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On the UI thread the action bar is hidden, the progress
                                    // dialog closed and the list reloaded. Emptying the search box
                                    // then runs the TextWatcher, which shows the full list.
                                    getActivity().findViewById(R.id.releases_actions).setVisibility(View.GONE);
                                    progressDialog.cancel();
                                    loadReleases();
                                    searchInput.setText("");
                                }
                            });
                        }catch(Exception e){}
                    }
                }).start();
            }
        }).setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling leaves the selection and selection mode as they were.
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Setting the text triggers the TextWatcher, so filtering or restoring the full list happens
     * just as if the user had typed it.
     */
    public void setSearchText(String text){
        searchInput.setText(text);
    }

    void shareSelected(){
        final Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
        shareIntent.putExtra("finishActivityOnSaveCompleted",true);
        shareIntent.setType("application/pdf");
        File pdfDirectory = new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
        pdfDirectory.mkdirs();
        final File releasesDirectory = new File(pdfDirectory, AppUtils.documentsFolder);
        releasesDirectory.mkdirs();
        final ArrayList<Uri> uris = new ArrayList<>();
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.DialogStyle);

        for(final int id: selectedIds){
            File pdf = new File(releasesDirectory, id + " " + titles.get(ids.indexOf(id)) + ".pdf");
            // Only an existing regular file counts as present; a directory with the same name is
            // treated as missing and the PDF is generated.
            if(pdf.exists() && !pdf.isDirectory()){
                uris.add(Uri.parse("file://" + pdf.getAbsolutePath()));
            }else{
                // The progress dialog is shown once, for the first missing PDF, and stays up until
                // the last generated Uri arrives.
                if(!progressDialog.isShowing()) {
                    progressDialog.setMessage(getResources().getString(R.string.generating_missing_releases_pdf_message));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                // The title is captured now because the worker runs later, and it builds the same
                // "<id> <title>.pdf" name that the generator output is expected to have.
                final String title = titles.get(ids.indexOf(id));

                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        PdfDocumentGenerator generator = new PdfDocumentGenerator(getActivity(), id);
                        generator.generatePdf(0, true);
                        // The Uri is built from the expected file name after generation has
                        // finished, not from a value returned by the generator.
                        final Uri uri = Uri.parse("file://" + new File(releasesDirectory, id + " " + title + ".pdf").getAbsolutePath());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Added on the UI thread, one worker at a time.
                                uris.add(uri);
                                // Example: three selected releases with one PDF present. The loop
                                // adds one Uri, the two workers add the second and third, and only
                                // the third arrival opens the chooser.
                                if(uris.size() == selectedIds.size()){
                                    progressDialog.dismiss();
                                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
                                    try {
                                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_pdf_title)));
                                    } catch (Exception e) {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.share_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }
        }
        // Worker callbacks are posted to the UI thread, which this method occupies, so here the
        // count includes only PDFs that already existed. The chooser therefore opens at this point
        // only when none had to be generated; with an empty selection, 0 equals 0 and it opens
        // with no files.
        if(uris.size() == selectedIds.size()){
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
            try {
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_pdf_title)));
            } catch (Exception e) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.share_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Request code 4 is the one used when the new-creation button starts HelperActivity. On
        // success, the profiles are reloaded and the button is clicked again so the completeness
        // check runs once more.
        if(requestCode == 4 && resultCode == Activity.RESULT_OK){
            MainActivity mainActivity = (MainActivity)getActivity();
            mainActivity.loadProfiles();
            newCreationButton.performClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated through data binding with the theme colors, and the views are
        // then looked up from its root.
        ReleasesBaseBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false);
        binding.setItem(SplashActivity.themeColors);
        View view = binding.getRoot();
        releasesList = (ListView) view.findViewById(R.id.created_releases_list);
        headerText = (TextView) view.findViewById(R.id.created_releases_list_header);
        searchInput = (EditText) view.findViewById(R.id.releases_search_input);
        searchImage = (ImageView) view.findViewById(R.id.release_search_image);
        // The search icon starts tinted with the window background color and switches to the icon
        // color while the box holds text.
        searchImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorWindowBackground));
        newCreationButton = (ImageButton) view.findViewById(R.id.new_creation_button);
        newCreationButton.setColorFilter(SplashActivity.themeColors.primaryColor);
        newCreationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A complete profile record goes straight to CreationActivity; otherwise
                // HelperActivity is opened for a result, and onActivityResult retries after it
                // returns.
                if(AppUtils.isRecordComplete(getActivity(), MainActivity.selectedProfileId)) {
                    Intent intent = new Intent(getActivity(), CreationActivity.class);
                    getActivity().startActivity(intent);
                } else{
                    Intent intent = new Intent(getActivity(), HelperActivity.class);
                    intent.putExtra("code", 4);
                    startActivityForResult(intent, 4);
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    // The query is lowercased here, which matches filterReleases, since it
                    // lowercases only the release fields.
                    filterReleases(s.toString().toLowerCase());
                    searchImage.setColorFilter(SplashActivity.themeColors.iconColor);
                }else{
                    // A filter still running is stopped, so it cannot replace the full list.
                    if(filterFlags.size() > 0){
                        filterFlags.set(filterFlags.size()-1, true);
                    }
                    // Shows the adapter from the last load again, and the header is recomputed
                    // from the full titles count with the same one, many and none rules as
                    // loading.
                    releasesList.setAdapter(releaseAdapter);
                    if(titles.size() == 1) {
                        headerText.setText(getResources().getString(R.string.created_releases_header_one));
                    }else if(titles.size() > 1){
                        headerText.setText(titles.size() + " " + getResources().getString(R.string.created_releases_header_many));
                    }else{
                        headerText.setText(getResources().getString(R.string.no_created_releases));
                    }
                    searchImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorWindowBackground));
                }
            }
        });

        ImageView releaseDeleteImage = (ImageView) view.findViewById(R.id.delete_releases);
        releaseDeleteImage.setColorFilter(SplashActivity.themeColors.iconColor);
        releaseDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        ImageView releaseShareImage = (ImageView) view.findViewById(R.id.share_releases);
        releaseShareImage.setColorFilter(SplashActivity.themeColors.iconColor);
        releaseShareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSelected();
            }
        });

        ImageView selectAllImage = (ImageView) view.findViewById(R.id.select_all_releases);
        selectAllImage.setColorFilter(SplashActivity.themeColors.iconColor);
        selectAllImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on whichever adapter is showing, so select-all covers only the filtered
                // rows while a search is active.
                ReleasesAdapter adapter = (ReleasesAdapter)releasesList.getAdapter();
                adapter.toggleSelectAll();
            }
        });

        return view;
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip the view
     * lookups.
     */
    public static class ReleaseViewHolder{
        TextView titleText, dateText, templateText;
        ImageView thumbnail, checkMark;
        public ReleaseViewHolder(View root){
            titleText = (TextView) root.findViewById(R.id.item_name);
            thumbnail = (ImageView) root.findViewById(R.id.list_item_image);
            dateText = (TextView) root.findViewById(R.id.item_date);
            templateText = (TextView) root.findViewById(R.id.item_template_name);
            checkMark = (ImageView) root.findViewById(R.id.checkImage);
        }
    }

    /**
     * Shows one set of parallel lists and keeps references to them, not copies. Selection state
     * lives in the fragment's selectedIds and selectionMode, so every adapter instance shares it.
     */
    private class ReleasesAdapter extends BaseAdapter {

        private ArrayList<String> titles = new ArrayList<>();
        private ArrayList<String> templateNames = new ArrayList<>();
        private ArrayList<Integer> ids = new ArrayList<>();
        private ArrayList<Bitmap> thumbnails = new ArrayList<>();
        private ArrayList<String> dates = new ArrayList<>();

        ReleasesAdapter(ArrayList<String> titles, ArrayList<String> templateNames, ArrayList<Integer> ids, ArrayList<Bitmap> thumbnails, ArrayList<String> dates){
            this.titles = titles;
            this.templateNames = templateNames;
            this.ids = ids;
            this.thumbnails = thumbnails;
            this.dates = dates;
        }

        public String getIdText(int position){
            return String.valueOf(ids.get(position));
        }

        void toggleSelectAll(){
            // If every id in this adapter is already selected, the whole selection is cleared,
            // including ids from other rows, and selection mode ends with the search emptied and
            // the full list shown. Otherwise the ids are added; for example, a filter showing ids
            // {2, 5} with {5} selected adds 2.
            if(selectedIds.containsAll(ids)){
                selectedIds.clear();
                selectionMode = false;
                getActivity().findViewById(R.id.releases_actions).setVisibility(View.GONE);
                searchInput.setText("");
                releasesList.setAdapter(releaseAdapter);
                releaseAdapter.notifyDataSetChanged();
            }else{
                selectedIds.addAll(ids);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public Object getItem(int position) {
            return getIdText(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its item id, so item ids are not release ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ReleaseViewHolder holder;
            // A new row is inflated only when no recycled view is offered; a recycled view already
            // carries its holder as its tag.
            if(convertView == null){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.releases_list_item, parent, false);
                holder = new ReleaseViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ReleaseViewHolder)convertView.getTag();
            }
            // A real thumbnail clears the tint, because a recycled row may still carry the tint
            // applied to the placeholder.
            if(thumbnails.get(position) != null){
                holder.thumbnail.setImageBitmap(thumbnails.get(position));
                holder.thumbnail.setColorFilter(null);
            }else{
                holder.thumbnail.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.no_image));
                holder.thumbnail.setColorFilter(SplashActivity.themeColors.iconColor);
            }
            holder.titleText.setText(titles.get(position));
            holder.templateText.setText(templateNames.get(position));
            // The stored date is split at "T"; the part after it is shown on the first line and
            // the part before it on the second.
            String date[] = dates.get(position).split("T");
            holder.dateText.setText(date[1] + "\r\n" + date[0]);
            // The check mark comes from selectedIds by release id, so recycled rows and re-created
            // adapters show the right state.
            if(selectedIds.contains(ids.get(position))){
                holder.checkMark.setVisibility(View.VISIBLE);
            }else{
                holder.checkMark.setVisibility(View.INVISIBLE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap in selection mode toggles the row, and deselecting the last one leaves
                    // selection mode and hides the actions. Outside selection mode a tap opens the
                    // PDF viewer.
                    if (selectionMode) {
                        if (holder.checkMark.getVisibility() == View.VISIBLE) {
                            holder.checkMark.setVisibility(View.GONE);
                            selectedIds.remove(ids.get(position));
                            if (selectedIds.size() == 0) {
                                getActivity().findViewById(R.id.releases_actions).setVisibility(View.GONE);
                                selectionMode = false;
                            }
                        } else {
                            holder.checkMark.setVisibility(View.VISIBLE);
                            selectedIds.add(ids.get(position));
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), PdfViewActivity.class);
                        intent.putExtra("id", ids.get(position));
                        // The path follows the same "<id> <title>.pdf" naming in the documents
                        // folder that delete and share use.
                        intent.putExtra("pdf_path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppUtils.appFolder + "/" + AppUtils.documentsFolder + "/" + String.valueOf(ids.get(position) + " " + titles.get(position)) + ".pdf");
                        startActivity(intent);
                    }
                }
            });
            // A long press outside selection mode starts it and selects this row; in selection
            // mode it toggles the row like a tap. Returning true consumes the event, so no click
            // fires afterwards.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(selectionMode){
                        if(holder.checkMark.getVisibility() == View.VISIBLE){
                            holder.checkMark.setVisibility(View.GONE);
                            selectedIds.remove(ids.get(position));
                            if(selectedIds.size() == 0){
                                getActivity().findViewById(R.id.releases_actions).setVisibility(View.GONE);
                                selectionMode = false;
                            }
                        }else{
                            holder.checkMark.setVisibility(View.VISIBLE);
                            selectedIds.add(ids.get(position));
                        }
                    }else{
                        selectionMode = true;
                        getActivity().findViewById(R.id.releases_actions).setVisibility(View.VISIBLE);
                        holder.checkMark.setVisibility(View.VISIBLE);
                        selectedIds.add(ids.get(position));
                    }
                    return true;
                }
            });
            return convertView;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The reward dialog appears only when the oldBuyer flag is set and the run count equals 1.
        // The flag is cleared and committed first, so later resumes skip it.
        if(sp.getBoolean("oldBuyer", false) && sp.getInt(getString(R.string.pref_number_of_runs_key), 0) == 1){
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("oldBuyer",false);
            editor.commit();
            String message = String.format(getString(R.string.old_buyer_reward_message), MainActivity.rewardCode);
            String title = getString(R.string.old_buyer_reward_title);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
            builder.setMessage(message).setTitle(title).setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
            ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(getActivity());
            // The same title and message are also stored through save.
            db.save(-1, title, message);
            db.close();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Reloading on every start refreshes the list after returning from creation, the viewer or
        // a profile change.
        loadReleases();
    }
}
