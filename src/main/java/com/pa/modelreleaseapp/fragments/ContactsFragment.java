/*
 * Shows the contacts of the selected profile from the app database in a grid, with text search,
 * multi-select delete, select-all, import or create, and a sync of selected contacts into a device
 * account of the com.google type. loadContacts reads the database on a worker thread, then swaps
 * three parallel lists (ids, photos, names) into the fields on the UI thread and builds a
 * ContactsAdapter over them. filterContacts searches those lists on its own thread and installs a
 * second adapter; older searches are cancelled through the searchFlags list. selectedIds and
 * selectionMode are shared by the adapter's click handlers, the delete flow, select-all and the
 * sync, each of which clears them and hides the contacts_actions bar when done.
 */
package com.pa.modelreleaseapp.fragments;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pa.modelreleaseapp.HelperActivity;
import com.pa.modelreleaseapp.LicenseManager;
import com.pa.modelreleaseapp.MainActivity;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.databinding.PhotoGridBinding;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ContactsFragment extends Fragment {
  private GridView contactsList;
  private TextView header;
  private ContactsAdapter contactsAdapter;

  /**
   * Holds the most recently started search thread; cancelling is done through searchFlags, not
   * through this reference.
   */
  Thread searchThread = new Thread();
  /**
   * Parallel lists: index i of ids, photos and names describes the same contact; they are replaced
   * as a set by loadContacts, never edited in place.
   */
  private ArrayList<Integer> contactIds = new ArrayList<>();
  private ArrayList<Bitmap> contactPhotos = new ArrayList<>();
  private ArrayList<String> contactNames = new ArrayList<>();

  private EditText searchInput;
  private ContactsAdapter filteredAdapter;
  /**
   * One cancel flag per search started, indexed by the order of starting; setting the last entry
   * to true tells the running search to stop. Synchronized because search threads read it while
   * the UI thread writes it.
   */
  private List<Boolean> searchFlags = Collections.synchronizedList(new ArrayList<Boolean>());
  /**
   * Written by the load worker thread and read in the UI runnable it posts.
   */
  private String headerMessage;
  /**
   * True while long-click selection is active; then a tap toggles a contact's check instead of
   * opening its details.
   */
  private boolean selectionMode = false;
  /**
   * Guards loadContacts so only one load thread runs at a time.
   */
  private boolean loading = false;

  /**
   * Database ids of checked contacts; used by delete, select-all and sync.
   */
  private Set<Integer> selectedIds = new HashSet<>();
  /**
   * Upper bound for grid columns, computed from screen width in onCreateView; static, so every
   * instance shares the last computed value.
   */
  private static int columnCount;

  private ImageView searchImage;

  /**
   * Value of the "code" argument; 9 puts the fragment in picker mode, where a tap returns a
   * contact and long-click selection is disabled.
   */
  private int argumentCode;
  /**
   * One Toast reused so repeated taps replace its text instead of stacking messages.
   */
  private Toast toast;

  private ImageButton newContactButton;

  /**
   * Inflates the bound layout, reads the "code" argument, sizes the grid and wires the search box
   * and the sync, delete, select-all and new-contact buttons.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
    PhotoGridBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_contacts, viewGroup, false);
    binding.setColorScheme(SplashActivity.themeColors);
    View view = binding.getRoot();

    toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);

    // Stays -1 when no arguments were set, since getArguments then returns null and the exception
    // is swallowed; a bundle without "code" yields 0 from getInt.
    argumentCode = -1;
    try {
      argumentCode = getArguments().getInt("code");
    }
    catch(Exception e) {}
    contactsList = (GridView) view.findViewById(R.id.contacts_list);

    // Integer arithmetic runs left to right: with a 1080-pixel width and a 120-pixel item size,
    // 1080/120 = 9, 9*3 = 27, 27/4 = 6 columns at most.
    columnCount = (int) (float) getActivity().getResources().getDisplayMetrics().widthPixels / (int) getResources().getDimension(R.dimen.list_item_image_dim) * 3 / 4;
    header = (TextView) view.findViewById(R.id.contacts_list_header);
    searchInput = (EditText) view.findViewById(R.id.contacts_search_input);
    searchImage = (ImageView) view.findViewById(R.id.contacts_search_image);
    searchImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorWindowBackground));
    searchInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      // Every edit of the query either starts a new filtered search or, when the box is empty,
      // returns to the full list.
      @Override
      public void afterTextChanged(Editable editable) {
        // filter contacts
        if(editable.length() > 0) {
          // The query is lowercased here and each name is lowercased in the search, so matching
          // ignores case.
          filterContacts(editable.toString().toLowerCase());
          // Tinting the search icon marks that a filter is active; the empty branch restores the
          // background tint.
          searchImage.setColorFilter(SplashActivity.themeColors.iconColor);
        }
        else {
          // An empty query stops the running search, restores the full adapter and rebuilds the
          // header from the full name list.
          if(searchFlags.size() > 0) searchFlags.set(searchFlags.size()-1, true);
          contactsList.setAdapter(contactsAdapter);
          if(contactsAdapter !=null) contactsAdapter.notifyDataSetChanged();
          // Singular form for one contact, count plus the plural text for more, and the empty
          // message for none.
          if(contactNames.size() == 1) header.setText(getResources().getString(R.string.contacts_header_one));
          else if(contactNames.size() > 1) header.setText(contactNames.size() + " " + getResources().getString(R.string.contacts_header_many));
          else header.setText(getResources().getString(R.string.no_contacts));
          searchImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorWindowBackground));
        }
      }
    });

    ImageView syncButton = (ImageView) view.findViewById(R.id.sync_contacts);
    syncButton.setColorFilter(SplashActivity.themeColors.iconColor);
    syncButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Sync only proceeds when the license text equals the studio package label; otherwise a
        // toast explains it is a studio feature.
        if(!LicenseManager.Companion.getInstance().getText().equals(getString(R.string.studio_package_label))) {
          toast.setText(getString(R.string.sync_contacts_studio_feature_message));
          toast.show();
          return;
        }
        showSyncAccountPicker();
      }
    });

    ImageView deleteButton = (ImageView) view.findViewById(R.id.delete_contacts);
    deleteButton.setColorFilter(SplashActivity.themeColors.iconColor);
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        confirmDelete();
      }
    });

    ImageView selectAll = (ImageView) view.findViewById(R.id.select_all_contacts);
    selectAll.setColorFilter(SplashActivity.themeColors.iconColor);
    selectAll.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Acts on whichever adapter is showing, so with a search active only the filtered contacts
        // are toggled.
        ContactsAdapter adapter = ((ContactsAdapter)contactsList.getAdapter());
        adapter.toggleSelectAll();
      }
    });
    newContactButton = (ImageButton) view.findViewById(R.id.new_contact_button);
    newContactButton.setColorFilter(SplashActivity.themeColors.accentColor);
    newContactButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // In picker mode the button goes straight to importing; otherwise a dialog offers import
        // or create.
        if(argumentCode == 9) {
          requestContactsAccess();
        }
        else {
          CharSequence[] actions ={getResources().getString(R.string.import_contacts_from_device), getResources().getString(R.string.create_new_contact)};
          AppUtils.ItemAction[] actionImpls = {new AppUtils.ItemAction() {
            @Override
            public void perform() {
              requestContactsAccess();
            }
          }, new AppUtils.ItemAction() {
            @Override
            public void perform() {
              startCreateContact();
            }
          }};
          AppUtils.showItemsDialog(getActivity(), actions, actionImpls);
        }
      }
    });
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Request codes 6 and 7 are the ones startImport and startCreateContact use; a successful return
   * from either reloads the list.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if((requestCode == 6 || requestCode == 7) && resultCode == Activity.RESULT_OK) {
      loadContacts();
    }
  }

  /**
   * Reloads on every start, so returning from the details screen (started without a result) also
   * shows fresh data.
   */
  @Override
  public void onStart() {
    super.onStart();
    // load contacts
    loadContacts();
  }

  /**
   * Request code 1 matches requestContactsAccess; import starts only when both read and write
   * contact permissions come back granted, in that order.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String permissionName[], @NonNull int[] grantResponse) {
    if(requestCode == 1) {
      if(grantResponse.length == 2 && grantResponse[0] == PackageManager.PERMISSION_GRANTED && grantResponse[1] == PackageManager.PERMISSION_GRANTED) {
        // permission granted, launch import activity
        startImport();
      }
      else {
        // permission denied
        Toast.makeText(getActivity(), R.string.contact_permissions_required, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Both permissions are required; if either is missing, both are requested together and
   * onRequestPermissionsResult continues the flow.
   */
  private void requestContactsAccess() {
    if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
      // ask for permissions
      ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
    }
    else {
      // has permission already, begin import
      startImport();
    }
  }

  void startImport() {
    Intent contactsIntent = new Intent(getActivity(), HelperActivity.class);
    // The same number is passed as the extra and as the request code so onActivityResult can
    // recognise the return.
    contactsIntent.putExtra("code", 6);
    startActivityForResult(contactsIntent, 6);
  }


  void startCreateContact() {
    Intent contactsIntent = new Intent(getActivity(), HelperActivity.class);
    // Code 7 both selects the helper screen's action and identifies its result in
    // onActivityResult.
    contactsIntent.putExtra("code", 7);
    startActivityForResult(contactsIntent, 7);
  }

  /**
   * Clears the grid and shows the loading text, then reads every contact of
   * MainActivity.selectedProfileId on a worker thread and installs a fresh adapter on the UI
   * thread.
   */
  public void loadContacts() {
    // query contacts

    header.setText(getResources().getString(R.string.loading_contacts));
    // The adapter is removed even when a load is already running; that load will install the new
    // adapter when it finishes.
    contactsList.setAdapter(null);
    if(loading) return;
    loading = true;
    // Database reads and bitmap decoding run off the UI thread so the grid stays responsive.
    new Thread(new Runnable() {
      @Override
      public void run() {
        // load contacts

        // The lists are filled here and handed to the fields on the UI thread, so a search
        // never reads a half-loaded list.
        final ArrayList<Integer> contactIds = new ArrayList<Integer>();
        final ArrayList<Bitmap> contactPhotos = new ArrayList<Bitmap>();
        final ArrayList<String> contactNames = new ArrayList<String>();

        ReleaseDatabaseHelper helper = new ReleaseDatabaseHelper(getActivity());
        // Column 0 is the contact id, 1 the photo blob (may be null) and 2 the name.
        Cursor contactsCursor = helper.getContactsByProfile(MainActivity.selectedProfileId);
        headerMessage = getResources().getString(R.string.no_contacts);

        // The first row gives the singular header; each further row rewrites it as count plus
        // plural, so three rows end as "3 " followed by the plural text.
        if(contactsCursor.moveToFirst()) {
          headerMessage = getResources().getString(R.string.contacts_header_one);
          contactIds.add(contactsCursor.getInt(0));
          contactNames.add(contactsCursor.getString(2));
          // Stored photos are scaled to the list item size and cropped to a circle once here, not
          // per bind; a null entry keeps the lists aligned and makes getView use the default
          // image.
          if(contactsCursor.getBlob(1) != null) contactPhotos.add(AppUtils.cropCircle(AppUtils.scaleBitmap(BitmapFactory.decodeByteArray(contactsCursor.getBlob(1), 0, contactsCursor.getBlob(1).length), getResources().getDimension(R.dimen.list_item_image_dim), true)));
          else contactPhotos.add(null);
          while(contactsCursor.moveToNext()) {
            contactIds.add(contactsCursor.getInt(0));
            contactNames.add(contactsCursor.getString(2));
            if(contactsCursor.getBlob(1) != null) contactPhotos.add(AppUtils.cropCircle(AppUtils.scaleBitmap(BitmapFactory.decodeByteArray(contactsCursor.getBlob(1), 0, contactsCursor.getBlob(1).length), getResources().getDimension(R.dimen.list_item_image_dim), true)));
            else contactPhotos.add(null);
            headerMessage = contactIds.size() + " " + getResources().getString(R.string.contacts_header_many);
          }
        }
        // release data sources
        contactsCursor.close();
        helper.close();

        // update UI
        try {
          // getActivity returns null once the fragment is detached; the resulting exception is
          // swallowed and the results are dropped.
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Assigning all three lists together on the UI thread means the search and adapter
              // always see a complete, aligned set.
              ContactsFragment.this.contactIds = contactIds;
              ContactsFragment.this.contactPhotos = contactPhotos;
              ContactsFragment.this.contactNames = contactNames;
              contactsAdapter = new ContactsAdapter(contactNames, contactIds, contactPhotos);
              contactsList.setAdapter(contactsAdapter);
              header.setText(headerMessage);
            }
          });
        }
        catch(Exception e2) {}
        // Cleared after posting the UI update rather than after it runs, so a new load may start
        // before the previous adapter is shown.
        loading = false;
      }
    }).start();
  }

  /**
   * Starts a background search for names containing the lowercase query and shows the matches in
   * their own adapter; does nothing before any contacts are loaded.
   */
  void filterContacts(String query) {
    if(contactNames.size() ==0) return;
    // Marks the previous search as cancelled before registering this one; after three searches the
    // flags read [true, true, false].
    if(searchFlags.size() > 0) searchFlags.set(searchFlags.size()-1, true);
    // This search's slot in searchFlags; its thread checks only this entry.
    final int index = searchFlags.size();
    searchFlags.add(false);
    // The run searches the lists as they are now and fills its own results.
    final ArrayList<Integer> contactIds = this.contactIds;
    final ArrayList<Bitmap> contactPhotos = this.contactPhotos;
    final ArrayList<String> contactNames = this.contactNames;
    searchThread = new Thread(new Runnable() {
      @Override
      public void run() {
        // filter contacts by query
        final ArrayList<String> filteredNames = new ArrayList<String>();
        final ArrayList<Integer> filteredIds = new ArrayList<Integer>();
        final ArrayList<Bitmap> filteredPhotos = new ArrayList<Bitmap>();
        final String headerMessage;

        // begin search
        for(int i=0; i<contactNames.size(); i++) {
          // Checked on every name so a superseded search stops early instead of finishing the
          // scan.
          if(searchFlags.get(index)) return;
          if(contactNames.get(i).toLowerCase().contains(query)) {
            // included
            filteredPhotos.add(contactPhotos.get(i));
            filteredIds.add(contactIds.get(i));
            filteredNames.add(contactNames.get(i));
          }
        }
        // A search cancelled after the loop produces no header or adapter.
        if(searchFlags.get(index)) return;
        // Zero matches fall into the plural branch and show a count of 0.
        if(filteredNames.size() == 1) headerMessage = getResources().getString(R.string.contacts_header_one);
        else headerMessage = filteredNames.size() + " " + getResources().getString(R.string.contacts_header_many);

        // update UI
        try {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Rechecked on the UI thread because a newer search or an emptied box may have
              // cancelled this one after it was posted.
              if(searchFlags.get(index)) return;
              filteredAdapter = new ContactsAdapter(filteredNames, filteredIds, filteredPhotos);
              contactsList.setAdapter(filteredAdapter);
              header.setText(headerMessage);
            }
          });
        }
        catch(Exception e2) {}
      }
    });
    searchThread.start();
  }

  /**
   * Builds the delete confirmation text with the selected count; if formatting the resource
   * throws, a fixed message without the count is used.
   */
  private String getDeleteMessage() {
    try {
      return String.format(getResources().getString(R.string.verify_multiple_contacts_delete), String.valueOf(selectedIds.size()));
    }
    catch(Exception e) {
      return getResources().getString(R.string.verify_multiple_contacts_delete_2);
    }
  }

  // confirmation before deleting contacts
  void confirmDelete() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
    builder.setMessage(getDeleteMessage())
            .setCancelable(true)
            .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, int id) {
                // begin delete
                dialog.cancel();
                final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.DialogStyle);
                progressDialog.setMessage(getString(R.string.deleting_message));
                progressDialog.setCancelable(false);
                progressDialog.show();

                new Thread(new Runnable() {
                  @Override
                  public void run() {
                    // delete data and update ui when done
                    ReleaseDatabaseHelper helper = new ReleaseDatabaseHelper(getActivity());
                    // Reads selectedIds from the worker thread; the set is cleared only after
                    // every delete has been issued.
                    for(int id: selectedIds) {
                      helper.deleteContact(id);
                    }

                    // dismiss dialog and update contact list
                    helper.close();
                    // Selection state is reset on the worker thread before the UI runnable hides
                    // the actions bar.
                    selectedIds.clear();
                    selectionMode = false;
                    try {
                      getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          progressDialog.cancel();
                          getActivity().findViewById(R.id.contacts_actions).setVisibility(View.GONE);
                          // Emptying the search box fires the watcher, which cancels any search
                          // and restores the full adapter before the reload replaces it.
                          searchInput.setText("");
                          loadContacts();
                        }
                      });
                    }
                    catch(Exception e2) {}
                  }
                }).start();
              }
            })
            .setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                // cancel delete
                dialog.cancel();
              }
            });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Goes through the EditText, so the TextWatcher runs and either filters or restores the full
   * list.
   */
  public void setSearchText(String text) {
    searchInput.setText(text);
  }

  /**
   * Grid adapter over one set of parallel lists; display order comes from sortedIds, the ids
   * ordered by name, while photo and name are looked up in the unsorted lists by id.
   */
  private class ContactsAdapter extends BaseAdapter {
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
    /**
     * Id-to-name map built from the lists, then replaced by a name-ordered LinkedHashMap whose key
     * order becomes sortedIds.
     */
    private HashMap<Integer, String> idToName = new HashMap<>();
    private ArrayList<Integer> sortedIds = new ArrayList<>();

    /**
     * Returns the id at that index of the unsorted id list, as text.
     */
    public Object getItem(int position) {
      return getIdText(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * Stores the lists, derives the name order and sets the column count for this data set.
     */
    ContactsAdapter(ArrayList<String> names, ArrayList<Integer> ids, ArrayList<Bitmap> photos) {
      this.names = names;
      this.ids = ids;
      this.photos = photos;

      // sort contacts by name
      for(int i=0; i<ids.size(); i++) {
        // Ids are map keys, so a repeated id would keep only its last name and sortedIds would be
        // shorter than ids.
        idToName.put(ids.get(i), names.get(i));
      }
      idToName = sortByName(idToName);
      sortedIds = new ArrayList<>(idToName.keySet());

      // update columns according to device width
      if(columnCount > names.size()) {
        // Fewer contacts than columnCount shrink the grid: with room for 6 columns and 2 contacts,
        // 2 columns are used.
        contactsList.setNumColumns(names.size());
      }
      else contactsList.setNumColumns(columnCount);
    }

    /**
     * Returns the entries ordered by name using String natural order, so uppercase names sort
     * before lowercase ones. Each sorted name takes the lowest remaining key that maps to it and
     * that key is removed, so duplicate names keep distinct ids: {5:"Bo", 2:"Al", 9:"Bo"} becomes
     * 2:"Al", 5:"Bo", 9:"Bo". The nested scan costs up to n² comparisons.
     */
    public LinkedHashMap<Integer, String> sortByName(HashMap<Integer, String> unsortedMap) {
      // first create a copy of keys and values
      List<Integer> keys = new ArrayList<Integer>(unsortedMap.keySet());
      List<String> values = new ArrayList<String>(unsortedMap.values());

      // sort values
      Collections.sort(values);
      // Sorting keys ascending makes the tie-break between equal names follow the smaller id
      // first.
      Collections.sort(keys);

      // create sorted map

      LinkedHashMap<Integer, String> sortedMap = new LinkedHashMap<Integer, String>();
      for(String value: values) {
        Iterator<Integer> keyIterator = keys.iterator();
        while(keyIterator.hasNext()) {
          Integer key = keyIterator.next();
          if(unsortedMap.get(key).equals(value)) {
            // Removing the matched key keeps it from being reused for a later equal name.
            keyIterator.remove();
            sortedMap.put(key, value);
            break;
          }
        }
      }
      return sortedMap;
    }

    @Override
    public int getCount() {
      // Counts the unsorted id list; it has the same length as sortedIds as long as ids are
      // distinct.
      return ids.size();
    }

    public String getIdText(int index) {
      return String.valueOf(ids.get(index));
    }

    /**
     * Refreshes the rows and reapplies the column rule, since the number of contacts may differ
     * from when the adapter was built.
     */
    @Override
    public void notifyDataSetChanged() {
      super.notifyDataSetChanged();
      // update columns according to device width
      if(columnCount > names.size()) {
        contactsList.setNumColumns(names.size());
      }
      else contactsList.setNumColumns(columnCount);
    }

    /**
     * Binds the contact at this display position: sortedIds gives its id, ids.indexOf gives its
     * index in the photo and name lists, and selectedIds decides the check mark.
     */
    public View getView(final int position, View contactView, ViewGroup parent) {
      final ContactViewHolder viewHolder;
      // Recycled cells reuse the holder in their tag instead of looking up child views again.
      if (contactView == null) {
        contactView = getActivity().getLayoutInflater().inflate(R.layout.contacts_list_item, parent, false);
        viewHolder = new ContactViewHolder(contactView);
        contactView.setTag(viewHolder);
      } else {
        viewHolder = (ContactViewHolder) contactView.getTag();
      }

      // set photo
      if(photos.get(ids.indexOf(sortedIds.get(position))) != null) {
        // profile has photo chosen
        viewHolder.photoView.setImageBitmap(photos.get(ids.indexOf(sortedIds.get(position))));
        // Clears the tint a recycled cell may still carry from showing the default image.
        viewHolder.photoView.setColorFilter(null);
      }
      else {
        // set default profile photo
        viewHolder.photoView.setImageBitmap(AppUtils.cropCircle(AppUtils.scaleBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.profile), getResources().getDimension(R.dimen.list_item_image_dim), true)));
        // Cells without a stored photo decode, scale and crop the default drawable on every bind
        // and tint it with the theme icon colour.
        viewHolder.photoView.setColorFilter(SplashActivity.themeColors.iconColor);
      }

      // set text
      viewHolder.nameView.setText(names.get(ids.indexOf(sortedIds.get(position))));

      // The check mark comes from selectedIds, so selections survive scrolling and switching
      // between full and filtered adapters.
      if(selectedIds.contains(sortedIds.get(position))) {
        // mark this contact as selected
        viewHolder.checkView.setVisibility(View.VISIBLE);
      }
      else viewHolder.checkView.setVisibility(View.INVISIBLE);

      // on click event
      contactView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // In picker mode a tap hands the contact id back through HelperActivity and ends that
          // screen.
          if(argumentCode == 9) {
            // return contact to activity
            HelperActivity activity = (HelperActivity) getActivity();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("contactID", sortedIds.get(position));
            activity.finishWithResult(resultIntent);
          }
          else if(selectionMode) {
            // in selection mode
            if(viewHolder.checkView.getVisibility() == View.VISIBLE) {
              // contact selected already, uncheck
              viewHolder.checkView.setVisibility(View.GONE);
              // A check is hidden with GONE here but INVISIBLE in getView; both count as not
              // VISIBLE, which is all the toggle tests.
              selectedIds.remove(sortedIds.get(position));
              // Unchecking the last contact leaves selection mode and hides the actions bar.
              if(selectedIds.size() == 0) {
                // end selection mode
                selectionMode = false;
                getActivity().findViewById(R.id.contacts_actions).setVisibility(View.GONE);
              }
            }
            else {
              // check contact
              viewHolder.checkView.setVisibility(View.VISIBLE);
              selectedIds.add(sortedIds.get(position));
            }
          }
          else {
            // display contact details
            Intent contactDetailsIntent = new Intent(getActivity(), HelperActivity.class);
            // Code 8 with the contact id opens the details screen; started without a result, so
            // the list refreshes via onStart.
            contactDetailsIntent.putExtra("code", 8);
            contactDetailsIntent.putExtra("contactID", sortedIds.get(position));
            startActivity(contactDetailsIntent);
          }
        }
      });
      contactView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          // Returning false leaves the long press unconsumed in picker mode.
          if(argumentCode == 9) {
            // don't allow selection on contact picker
            return false;
          }

          // Inside selection mode a long press toggles the check the same way a tap does.
          if(selectionMode) {
            // in selection mode
            if(viewHolder.checkView.getVisibility() == View.VISIBLE) {
              // contact selected already, uncheck
              viewHolder.checkView.setVisibility(View.GONE);
              selectedIds.remove(sortedIds.get(position));
              if(selectedIds.size() == 0) {
                // end selection mode
                selectionMode = false;
                getActivity().findViewById(R.id.contacts_actions).setVisibility(View.GONE);
              }
            }
            else {
              // check contact
              viewHolder.checkView.setVisibility(View.VISIBLE);
              selectedIds.add(sortedIds.get(position));
            }
            return true;
          }
          else {
            // currently not in selection mode
            selectionMode = true;
            getActivity().findViewById(R.id.contacts_actions).setVisibility(View.VISIBLE);
            viewHolder.checkView.setVisibility(View.VISIBLE);
            selectedIds.add(sortedIds.get(position));
            return true;
          }
        }
      });
      return contactView;
    }

    /**
     * First press checks every id in this adapter; once all are checked, the next press clears the
     * whole selection, leaves selection mode, empties the search and shows the full list.
     */
    void toggleSelectAll() {
      // Compares against this adapter's ids, so with a filter active only the shown contacts need
      // to be checked for the clearing branch to run.
      if(!selectedIds.containsAll(ids)) {
        selectedIds.addAll(ids);
        notifyDataSetChanged();
      }
      else {
        selectedIds.clear();
        selectionMode = false;
        getActivity().findViewById(R.id.contacts_actions).setVisibility(View.GONE);
        // Emptying the search also fires the watcher, which cancels any running search.
        searchInput.setText("");
        contactsList.setAdapter(contactsAdapter);
        contactsAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Caches the name, photo and check views of one grid cell so getView avoids repeated lookups.
   */
  public static class ContactViewHolder {
    TextView nameView;
    ImageView photoView;
    ImageView checkView;

    public ContactViewHolder(View v) {
      nameView = (TextView) v.findViewById(R.id.contacts_list_item_name);
      photoView = (ImageView) v.findViewById(R.id.contacts_list_item_image);
      checkView = (ImageView) v.findViewById(R.id.contacts_checkImage);
      // The check icon is tinted once when the holder is created.
      checkView.setColorFilter(SplashActivity.themeColors.iconColor);
    }
  }

  /**
   * Lists the names of device accounts of type com.google and syncs the selected contacts into the
   * one tapped; with none, the title says no accounts were found and only cancel is offered.
   */
  void showSyncAccountPicker() {
    Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
    // Menu entries follow the account array order, so which maps straight back to the account
    // name.
    CharSequence[] menuItems = new CharSequence[accounts.length];
    for(int i=0; i<accounts.length; i++) {
      menuItems[i] = accounts[i].name;
    }
    String title = menuItems.length > 0 ? getString(R.string.select_google_account_for_contacts) : getString(R.string.no_accounts_found_message);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
    builder.setNegativeButton(getActivity().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    }).setTitle(title).setItems(menuItems, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, final int which) {
        // sync selected contacts with the chosen account
        syncWithAccount(menuItems[which]);
      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Copies each selected contact into the device contacts under the chosen account on a worker
   * thread, updating the raw contact it was linked to before or inserting a new one, then resets
   * the selection UI at once without waiting for the sync.
   */
  void syncWithAccount(CharSequence accountName) {
    // display toast
    Toast toast = Toast.makeText(getActivity(), getString(R.string.synchronization_in_progress_message), Toast.LENGTH_LONG);
    toast.show();

    // sync contacts with account in account manager
    final ContentResolver contentResolver = getActivity().getContentResolver();
    // A copy is taken because selectedIds is cleared at the end of this method while the worker is
    // still iterating.
    final ArrayList<Integer> selected = new ArrayList<>();
    selected.addAll(selectedIds);
    // The stored country is a position in this list, and the phone contact gets its name.
    final String[] countries = getResources().getStringArray(R.array.countries);
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Each contact uses its own helper and cursor and gets its own batch, so a failed batch
        // for one contact does not stop the others.
        for(Integer id: selected) {
          // sync imported contacts
          ReleaseDatabaseHelper helper = new ReleaseDatabaseHelper(getActivity());
          // Columns used below: 2 photo blob, 3 name, 4 phone, 5 email, 6 to 10 street, city,
          // region, country index and postcode, 15 the linked raw contact id.
          Cursor contactCursor = helper.getContact(id);
          contactCursor.moveToFirst();
          ArrayList<ContentProviderOperation> ops = new ArrayList<>();
          // An empty raw id means the contact was never synced and goes to the insert path.
          String rawID = contactCursor.getString(15);
          Boolean exists = false;

          // check if sync link exists
          if(rawID.length() > 0) {
            // The link counts only if that raw contact still exists and its DELETED flag is not 1;
            // a deleted or missing row leads to a fresh insert.
            Cursor cursor = getActivity().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts._ID + "=?",
                    new String[]{rawID}, null);
            if (cursor.getCount() > 0) {
              cursor.moveToFirst();
              int value = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts.DELETED));
              if (value != 1) {
                // contact sync link exists, update contact at sync link
                exists = true;
              }
            }
            cursor.close();
          }
          // Update path: each data kind is queried first and updated if a row exists, otherwise
          // inserted, all within one batch.
          if(exists) {
            // update synced contact with id rawId
            String where = ContactsContract.RawContacts._ID + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?";
            // The account change applies only when the linked raw contact is of type com.google;
            // the data rows below are written either way.
            String[] params = new String[] {
                    rawID,
                    "com.google"
            };

            // update account
            ops.add(ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(where, params)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                    .build());

            // update photo
            if(contactCursor.getBlob(2) != null) {
              // Photo rows are written only when a photo is stored; a missing photo leaves any
              // existing device photo as it is.
              String where2 = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
              String[] params2 = new String[]{
                      rawID,
                      ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
              };
              Cursor photoCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                      where2,
                      params2,
                      null);
              if(photoCursor != null && photoCursor.moveToFirst()) {
                // update photo
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(where2, params2)
                        .withValue(ContactsContract.CommonDataKinds.Photo.DATA15, contactCursor.getBlob(2))
                        .build());
              }
              else {
                // insert photo
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawID)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Photo.DATA15, contactCursor.getBlob(2))
                        .build());
              }
              photoCursor.close();
            }
            // update name
            String where3 = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            // Name, phone, email and address follow the same query-then-update-or-insert pattern
            // as the photo.
            String[] params3 = new String[]{
                    rawID,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
            };
            Cursor nameCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                    where3,
                    params3,
                    null);
            if(nameCursor != null && nameCursor.moveToFirst()) {
              // update name
              ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                      .withSelection(where3, params3)
                      .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactCursor.getString(3))
                      .build());
            }
            else {
              // insert name
              ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                      .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawID)
                      .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                      .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactCursor.getString(3))
                      .build());
            }
            nameCursor.close();

            // update number
            String where4 = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] params4 = new String[]{
                    rawID,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            };
            Cursor phoneCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                    where4,
                    params4,
                    null);
            if(phoneCursor!= null && phoneCursor.moveToFirst()) {
              // update phone
              ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                      .withSelection(where4, params4)
                      .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactCursor.getString(4))
                      .build());
            }
            else {
              // insert phone
              ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                      .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawID)
                      .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                      .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactCursor.getString(4))
                      .build());
            }
            phoneCursor.close();

            // update email
            String where5 = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] params5 = new String[]{
                    rawID,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
            };
            Cursor emailCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                    where5,
                    params5,
                    null);
            if(emailCursor != null && emailCursor.moveToFirst()) {
              // update email
              ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                      .withSelection(where5, params5)
                      .withValue(ContactsContract.CommonDataKinds.Email.DATA, contactCursor.getString(5))
                      .build());
            }
            else {
              // insert email
              ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                      .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawID)
                      .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                      .withValue(ContactsContract.CommonDataKinds.Email.DATA, contactCursor.getString(5))
                      .build());
            }
            emailCursor.close();

            // update address
            String where6 = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] params6 = new String[]{
                    rawID,
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
            };
            Cursor addressCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                    where6,
                    params6,
                    null);
            if(addressCursor != null && addressCursor.moveToFirst()) {
              // update address
              ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                      .withSelection(where6, params6)
                      .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                      .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, contactCursor.getString(6))
                      .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, contactCursor.getString(7))
                      .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, contactCursor.getString(8))
                      .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, countries[contactCursor.getInt(9)])
                      .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, contactCursor.getString(10))
                      .build());
            }
            else {
              // insert address
              ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                      .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawID)
                      .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                      .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, contactCursor.getString(6))
                      .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, contactCursor.getString(7))
                      .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, contactCursor.getString(8))
                      .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, countries[contactCursor.getInt(9)])
                      .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, contactCursor.getString(10))
                      .build());
            }
            addressCursor.close();

            try {
              // All operations for this contact are applied as one batch; a failure is only
              // printed.
              contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            } catch(Exception e) {
              e.printStackTrace();
            }
          }
          else {
            // insert new contact to account manager
            ContentValues accountValues = new ContentValues();
            // Insert path: a new raw contact is created under the chosen account, and its id from
            // the returned URI anchors every data row.
            accountValues.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.google");
            accountValues.put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName.toString());
            Uri accountUri = contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, accountValues);
            // The new raw contact's id is the last path segment of the URI the insert returns.
            int accountId = Integer.parseInt(accountUri.getLastPathSegment());

            // add photo
            if(contactCursor.getBlob(2) != null) {
              // A stored photo is added and marked super-primary for the new contact.
              ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                      .withValue(ContactsContract.Data.RAW_CONTACT_ID, accountId)
                      .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                      .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                      .withValue(ContactsContract.CommonDataKinds.Photo.DATA15, contactCursor.getBlob(2))
                      .build());
            }
            // add name
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, accountId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactCursor.getString(3))
                    .build());
            // add number
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, accountId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactCursor.getString(4))
                    .build());
            // add email
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, accountId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, contactCursor.getString(5))
                    .build());
            // add address
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, accountId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, contactCursor.getString(6))
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, contactCursor.getString(7))
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, contactCursor.getString(8))
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, countries[contactCursor.getInt(9)])
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, contactCursor.getString(10))
                    .build());
            try {
              contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
              // The link is saved only after the batch succeeds, so a failed sync leaves the
              // contact unlinked and the next sync inserts again.
              helper.setContactRawId(id, String.valueOf(accountId));
            } catch(Exception e) {
              e.printStackTrace();
            }
          }
          contactCursor.close();
          helper.close();
        }
      }
    }).start();

    // end selection mode
    selectedIds.clear();
    // Runs right after the thread starts: the selection is cleared, the bar hidden, the search
    // emptied and the full list shown while syncing continues.
    getActivity().findViewById(R.id.contacts_actions).setVisibility(View.GONE);
    searchInput.setText("");
    selectionMode = false;
    contactsList.setAdapter(contactsAdapter);
    contactsAdapter.notifyDataSetChanged();
  }
}
