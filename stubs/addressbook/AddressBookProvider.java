// Stand-in for the device's address book (the contacts provider of a phone, not rebuilt here): an
// in-memory ContentProvider for the contacts authorities, answering the queries, photo look-ups and
// inserts that the app makes. The host registers it and may seed it with contacts.
package addressbook;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class AddressBookProvider extends ContentProvider {

	public static class Contact {
		public long id;
		public String name, phone;
		public byte[] photo;
	}

	private static final String[] COLUMNS = { "_id", "contact_id", "display_name", "data1", "number", "has_phone_number" };

	public final List<Contact> contacts = new ArrayList<Contact>();

	public synchronized Contact add(String name, String phone, byte[] photo) {
		Contact contact = new Contact();
		contact.id = contacts.size() + 1;
		contact.name = name;
		contact.phone = phone;
		contact.photo = photo;
		contacts.add(contact);
		return contact;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Ignores projection and sortOrder, giving the same six columns sorted by name, whereas the
	 * Android contacts provider honours both.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.get(path.size() - 1).equals("photo")) {
			MatrixCursor photo = new MatrixCursor(new String[] { ContactsContract.Contacts.Photo.PHOTO });
			Contact contact = find(Long.parseLong(path.get(path.size() - 2)));
			if (contact != null && contact.photo != null)
				photo.addRow(new Object[] { contact.photo });
			return photo;
		}
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		List<Contact> sorted = new ArrayList<Contact>(contacts);
		sorted.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
		for (Contact contact : sorted) {
			if (path.get(0).equals("phone_lookup") && !digits(contact.phone).equals(digits(uri.getLastPathSegment())))
				continue;
			if (selectionArgs != null && selection.startsWith("contact_id") && !String.valueOf(contact.id).equals(selectionArgs[0]))
				continue;
			cursor.addRow(new Object[] { contact.id, contact.id, contact.name, contact.phone, contact.phone, 1 });
		}
		return cursor;
	}

	/**
	 * Raw contacts and people make a contact; data rows and phones give it its name or number.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		if (table.equals("raw_contacts") || table.equals("people")) {
			Contact contact = add(values.containsKey("name") ? values.getAsString("name") : "", "", null);
			return Uri.withAppendedPath(uri, String.valueOf(contact.id));
		}
		Contact contact = find(values.containsKey("raw_contact_id") ? values.getAsLong("raw_contact_id") : values.getAsLong("person"));
		if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype")))
			contact.name = values.getAsString("data1");
		else
			contact.phone = values.containsKey("number") ? values.getAsString("number") : values.getAsString("data1");
		return Uri.withAppendedPath(uri, String.valueOf(contact.id));
	}

	private Contact find(long id) {
		for (Contact contact : contacts)
			if (contact.id == id)
				return contact;
		return null;
	}

	private static String digits(String phone) {
		String digits = String.valueOf(phone).replaceAll("[^0-9]", "");
		return digits.length() > 10 && digits.startsWith("1") ? digits.substring(1) : digits;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Removes nothing and returns 0, whereas the Android contacts provider deletes the matching
	 * rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Changes nothing and returns 0, whereas the Android contacts provider updates the matching
	 * rows.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
