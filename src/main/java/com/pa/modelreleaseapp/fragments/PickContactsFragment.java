/*
 * Lets the user pick device contacts and copies the chosen ones into the app's release database.
 * On resume, loadContacts reads the contacts provider on a background thread into parallel lists,
 * one entry per unique name/phone/email key. Back on the UI thread it shows a sorted copy of those
 * keys through ContactListAdapter. The adapter records selections as indices into the unsorted
 * lists, and importSelected passes those, again off the UI thread, to ReleaseDatabaseHelper before
 * calling onContactsPicked on HelperActivity. The loading flag and a non-empty key list stop
 * onResume from starting a second load.
 */
package com.pa.modelreleaseapp.fragments;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pa.modelreleaseapp.HelperActivity;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;
import com.pa.modelreleaseapp.databinding.PickContactsBaseBinding;
import com.pa.modelreleaseapp.helpers.AppUtils;
import com.pa.modelreleaseapp.helpers.ReleaseDatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PickContactsFragment extends Fragment {

	/**
	 * True while the background load runs; onResume reads it so that resuming during a load does
	 * not start another thread.
	 */
	private boolean loading;

	/**
	 * Parallel lists: index n of contactKeys, names, phoneNumbers, emailAddresses, the address
	 * lists, photos and rawContactIds all describe one contact, in provider order;
	 * sortedContactKeys holds the same keys sorted, for display only.
	 */
	private ArrayList<String> contactKeys = new ArrayList<>(), sortedContactKeys = new ArrayList<>(),  names = new ArrayList<>(), phoneNumbers = new ArrayList<>(), emailAddresses = new ArrayList<>(),streets = new ArrayList<>(), cities = new ArrayList<>(), regions = new ArrayList<>(), countries = new ArrayList<>(), postcodes = new ArrayList<>();
	private ArrayList<Bitmap> photos = new ArrayList<>();
	private ArrayList<String> rawContactIds = new ArrayList<>();

	private ListView contactsList;
	private ProgressBar loadingBar;
	private TextView header;
	ImageButton doneButton, selectAllButton;
	private ContactListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PickContactsBaseBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pick_contacts, container, false);
		binding.setItem(SplashActivity.themeColors);
		View layout = binding.getRoot();

		loadingBar = (ProgressBar) layout.findViewById(R.id.loading_pick_contacts_list);
		header = (TextView) layout.findViewById(R.id.pick_contacts_list_header);
		contactsList = (ListView) layout.findViewById(R.id.pick_contacts_list);
		contactsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		contactsList.setItemsCanFocus(false);
		doneButton = (ImageButton) layout.findViewById(R.id.pick_contacts_done_button);
		selectAllButton = (ImageButton) layout.findViewById(R.id.pick_contacts_select_all_button);
		doneButton.setColorFilter(SplashActivity.themeColors.primaryColor);
		selectAllButton.setColorFilter(SplashActivity.themeColors.secondaryColor);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				importSelected();
			}
		});
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter exists only after the first load finishes, so a tap before then does
				// nothing.
				if (adapter != null) {
					adapter.toggleSelectAll();
				}
			}
		});

		return layout;
	 }
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	 }

	/**
	 * Reads every contact with a display name on a new thread, fills the parallel lists, then
	 * builds the adapter and header on the UI thread.
	 */
	void loadContacts() {

		final ContentResolver contentResolver = getActivity().getContentResolver();

		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each run starts from new, empty lists, so entries from an earlier run are never
				// mixed in.
				contactKeys = new ArrayList<>();
				sortedContactKeys = new ArrayList<>();
				names = new ArrayList<>();
				phoneNumbers = new ArrayList<>();
				emailAddresses = new ArrayList<>();
				streets = new ArrayList<>();
				cities = new ArrayList<>();
				regions = new ArrayList<>();
				countries = new ArrayList<>();
				postcodes = new ArrayList<>();
				photos = new ArrayList<>();
				rawContactIds = new ArrayList<>();

				Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
				while (cursor.moveToNext()) {
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					String hasPhoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					if (displayName != null) {

						// Looks for a raw contact of this contact that is not deleted and whose
						// primary display name matches; a contact with no such row is skipped
						// entirely, and only the first match's id is kept.
						Cursor rawContactCursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
								ContactsContract.RawContacts.CONTACT_ID + "=? AND " + ContactsContract.RawContacts.DELETED + "=? AND " + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + "=?",
								new String[]{contactId, String.valueOf(0), displayName}, null);
						if (rawContactCursor.moveToFirst()) {
							String rawContactId = rawContactCursor.getString(0);
							String phoneNumber = "";
							// HAS_PHONE_NUMBER is accepted as "1" or "true"; only then is the
							// phone table queried, and only its first number kept.
							if ("1".equals(hasPhoneNumber) || Boolean.parseBoolean(hasPhoneNumber)) {
								Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
								Log.d("HASPHONE", "phones:" + phones);
								if (phones.moveToFirst()) {
									phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								}
								phones.close();
							}
							String emailAddress = "";
							// Only the first email row is used; with none the address stays empty.
							Cursor emails = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
							Log.d("HASPHONE", "emailCur:" + emails);
							if (emails.getCount() > 0) {
								emails.moveToFirst();
								emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
							}
							emails.close();

							// The key is the name, followed by the phone and the email, each after
							// a CRLF, with empty parts left out: name Ann, phone 555 and no email
							// give "Ann\r\n555". It is both the text the list shows and how
							// duplicates are detected.
							String key = "" + displayName;
							if (!phoneNumber.equals("")) {
								key += "\r\n" + phoneNumber;
							}
							if (!emailAddress.equals("")) {
								key += "\r\n" + emailAddress;
							}
							// A repeated key adds nothing to any list, which keeps every parallel
							// list the same length as contactKeys.
							if (!contactKeys.contains(key)) {
								contactKeys.add(key);

								String streetAddress = "", city = "",  regionState = "", postalCode = "", country = "";
								// Only the first postal address is read; each field stays an empty
								// string when the contact has none, but a present row can give
								// null for an empty column.
								Cursor addrCur = contentResolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactId, null, null);
								if (addrCur.getCount() > 0) {
									addrCur.moveToFirst();
									streetAddress = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
									city = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
									regionState = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
									postalCode = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
									country = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
								}
								addrCur.close();

								phoneNumbers.add(phoneNumber);
								names.add(displayName);
								emailAddresses.add(emailAddress);
								streets.add(streetAddress);
								cities.add(city);
								regions.add(regionState);
								postcodes.add(postalCode);
								countries.add(country);
								rawContactIds.add(rawContactId);

								InputStream inputStream;
								Bitmap photo = null;
								try {
									// Asks for the high-resolution photo; without one the stream
									// is null and photo stays null.
									inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId)), true);
									if (inputStream != null) {
										photo = BitmapFactory.decodeStream(inputStream);

										inputStream.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
								// Added even when null so photos stays aligned by index with the
								// other lists.
								photos.add(photo);
							}
						}
						rawContactCursor.close();
					}
				}
				cursor.close();

				// String natural order is case-sensitive, so "bob" sorts after "Zed".
				sortedContactKeys.addAll(contactKeys);
				Collections.sort(sortedContactKeys);
				// Update UI
				try {
					// If the fragment is no longer attached, getActivity() can return null; the
					// exception is swallowed and the list is simply not filled.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter = new ContactListAdapter(sortedContactKeys, photos);
							contactsList.setAdapter(adapter);
							loadingBar.setVisibility(View.GONE);
							header.setText(sortedContactKeys.size() + " " + getResources().getString(R.string.number_of_contacts_to_import_text));
						}
					});
				} catch (Exception ignored) {

				}

				// Cleared only after the whole run, so a resume in the meantime will not start
				// another load.
				loading = false;
			}
		}).start();


	}

	/**
	 * Saves the selected contacts, then returns control to HelperActivity; with no adapter or an
	 * empty selection it returns at once and saves nothing.
	 */
	void importSelected() {
		if (adapter == null) {
			((HelperActivity) getActivity()).onContactsPicked();
			return;
		}

		// These are indices into the unsorted lists, not display positions.
		final Set<Integer> selected = adapter.getSelected();
		if (selected.size() == 0) {
			((HelperActivity) getActivity()).onContactsPicked();
			return;
		}

		final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.DialogStyle);
		progressDialog.setMessage(getResources().getString(R.string.import_contacts_message));
		// Not cancelable, so the user waits until every selected contact is written.
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				for (Integer i : selected) {
					// A helper is opened and closed for each contact.
					ReleaseDatabaseHelper releaseDatabaseHelper = new ReleaseDatabaseHelper(getActivity());
					byte[] imageBytes = null;
					if (photos.get(i) != null) {
						// Photos are stored as PNG bytes; a contact without one is saved with
						// null.
						imageBytes = AppUtils.toPngBytes(photos.get(i));
					}
					releaseDatabaseHelper.saveContact(imageBytes, names.get(i), phoneNumbers.get(i), emailAddresses.get(i), streets.get(i), cities.get(i), regions.get(i), 1, postcodes.get(i), 0, 0, 0, 0, -1, rawContactIds.get(i), null, 0);
					releaseDatabaseHelper.close();
				}

				// Update UI
				try {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Runs only after the save loop ends, so the dialog closes and the
							// activity moves on once all writes are done.
							progressDialog.cancel();
							((HelperActivity) getActivity()).onContactsPicked();
						}
					});
				} catch (Exception ignored) {

				}
			}
		}).start();
	}


	@Override
	public void onResume() {
		super.onResume();
		// With no data and no load running, a load starts; with keys already loaded but an empty
		// list view, the adapter is rebuilt from the kept lists without reading the provider
		// again.
		if (!loading && contactsList.getCount() == 0 && sortedContactKeys.size() == 0) {
			loadContacts();
		} else if (sortedContactKeys.size() > 0 && contactsList.getCount() == 0) {
			adapter = new ContactListAdapter(sortedContactKeys, photos);
			contactsList.setAdapter(adapter);
			loadingBar.setVisibility(View.GONE);
			header.setText(sortedContactKeys.size() + " " + getResources().getString(R.string.number_of_contacts_to_import_text));
		}
	}

	public static class ContactViewHolder {
		ImageView photo;
		CheckedTextView nameView;

		public ContactViewHolder(View root) {
			nameView = (CheckedTextView) root.findViewById(R.id.pick_contacts_list_item_description);
			photo = (ImageView) root.findViewById(R.id.pick_contacts_list_item_image);
		}
	}

	/**
	 * Shows the sorted keys but maps each position back to its index in the unsorted lists, so
	 * photos and selections are keyed by that index.
	 */
	private class ContactListAdapter extends BaseAdapter {

		// Could have several photos with the same name so store full contact keys and access the array ordered alphabetically
		private ArrayList<String> names = new ArrayList<>();
		private ArrayList<Bitmap> photos = new ArrayList<>();
		private Set<Integer> selectedPositions = new HashSet<>();

		@Override
		public Object getItem(int position) {
			return getNameAt(position);
		}

		ContactListAdapter(final ArrayList<String> names, ArrayList<Bitmap> photos) {
			this.names = names;
			this.photos = photos;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		public String getNameAt(int i) {
			return String.valueOf(names.get(i));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Use a viewholder
			// This prevents having to do expensive findViewById code each time a different entry in the list scrolls into place
			ContactViewHolder holder;
			View rowView = convertView;
			if (rowView == null) {
				// only need to inflate the views once:
				LayoutInflater inflater = getActivity().getLayoutInflater();
				rowView = inflater.inflate(R.layout.pick_contacts_list_item, parent, false);
				holder = new ContactViewHolder(rowView);
				rowView.setTag(holder);
			} else {
				// we've just avoided calling findViewById() on resource everytime
				holder = (ContactViewHolder) rowView.getTag();
			}

			// Converts the display position to the unsorted index: with contactKeys [Zed, Ann],
			// sortedContactKeys is [Ann, Zed], and position 0 gives index 1. indexOf finds the
			// right entry because keys are unique.
			final int contactIndex = contactKeys.indexOf(sortedContactKeys.get(position));

			if (photos.get(contactIndex) != null) {
				holder.photo.setImageBitmap(AppUtils.roundCorners(photos.get(contactIndex)));
				holder.photo.setColorFilter(null);
			} else {
				// Without a photo the default profile image is tinted with the theme's secondary
				// colour; real photos clear the filter so a recycled row does not keep the tint.
				holder.photo.setImageBitmap(AppUtils.roundCorners(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.profile)));
				holder.photo.setColorFilter(SplashActivity.themeColors.secondaryColor);
			}
			holder.nameView.setText(names.get(position));
			// The tick is set on every bind so a recycled row never shows another contact's state.
			if (selectedPositions.contains(contactIndex)) {
				holder.nameView.setChecked(true);
			} else {
				holder.nameView.setChecked(false);
			}

			final ContactViewHolder finalHolder = holder;
			// Flips the tick and adds or removes this contact's unsorted index in the selection
			// set.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finalHolder.nameView.toggle();
					if (finalHolder.nameView.isChecked()) {
						selectedPositions.add(contactIndex);
					} else {
						selectedPositions.remove(contactIndex);
					}
				}
			});

			return rowView;
		}

		/**
		 * Returns the adapter's own set, so later taps change what the caller holds.
		 */
		public Set<Integer> getSelected() {
			return selectedPositions;
		}

		public void toggleSelectAll() {
			// When every row is selected the set is emptied; otherwise indices 0 to count-1 are
			// added, which covers every unsorted index because both lists have the same length.
			// notifyDataSetChanged rebinds visible rows so their ticks update.
			if (selectedPositions.size() == names.size()) {
				selectedPositions.clear();
				notifyDataSetChanged();
			} else {
				for (int i = 0; i < names.size(); i++) {
					selectedPositions.add(i);
				}
				notifyDataSetChanged();
			}
		}
	}
}
