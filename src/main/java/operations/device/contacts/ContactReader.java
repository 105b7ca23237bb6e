/*
 * Searches the device contacts provider for people whose display name or alternative display name
 * contains a given text, and returns each one that has a phone number as a UserContact with its
 * normalized numbers. It also fires dial, call and contact-picker intents, and decodes a thumbnail
 * from the photo value the search stored. That photo value means different things by SDK level:
 * fetchMatchingContacts and loadContactPhotoThumbnail must choose the same branch, or the
 * thumbnail lookup gets the wrong kind of string.
 */
package operations.device.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.telronex.jarvis.models.UserContact;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactReader {

    /**
     * Returns null when no contact row matches, but an empty list when rows match and none of them
     * has a number, so callers have to handle both cases. It runs one query for the contacts and
     * then one extra phone query per contact that has numbers.
     */
    public static List<UserContact> fetchMatchingContacts(Context context, String name) {
        String phoneNumber = null;
        List<UserContact> listUsers=new ArrayList<UserContact>();
        ContentResolver cr = context.getContentResolver();
        // Doubling single quotes keeps the name inside the quoted SQL literal, so "O'Neil" becomes
        // O''Neil rather than ending the string early.
        name = name.replace("'", "''");
        String where = ContactsContract.Contacts.DISPLAY_NAME + " LIKE '%" + name + "%'" + " OR "
                + ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE + " LIKE '%" + name + "%'";
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, where, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                int colid = cur.getColumnIndex(ContactsContract.Contacts._ID);
                String id = cur.getString(colid);
                // From Honeycomb on, photoData holds the thumbnail URI string. Before that it
                // holds the contact id, which loadContactPhotoThumbnail turns into the contact's
                // photo path.
                String photoColumn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? ContactsContract.Contacts.PHOTO_THUMBNAIL_URI : ContactsContract.Contacts._ID;
                String displayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String photoData = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                        cur.getString(cur.getColumnIndex(photoColumn))
                        : cur.getString(colid);
                // The provider returns HAS_PHONE_NUMBER as a text value; any value above zero
                // triggers the per-contact phone query.
                int hasPhoneNumber = Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                List<String> phones= new ArrayList<>();
                if (hasPhoneNumber > 0) {
                    // The contact id is passed as a bound argument, so only this contact's phone
                    // rows come back.
                    Cursor numberscur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (numberscur.moveToNext()) {
                        int phoneidx = numberscur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        phoneNumber = numberscur.getString(phoneidx);
                        phoneNumber = normalizeNumber(phoneNumber);
                        phones.add(phoneNumber);
                    }
                    numberscur.close();
                }
                // Contacts whose phone query returned no rows are dropped, so every returned
                // UserContact has at least one number.
                if(phones.size()>0) {
                    listUsers.add(new UserContact(Integer.parseInt(id), displayName, phones, photoData));
                }
            }
            cur.close();
        }else{
            cur.close();
            // No match is signalled with null instead of an empty list.
            listUsers = null;
        }
        return listUsers;
    }

    /**
     * Keeps only the digits and adds a leading plus if a plus appears anywhere in the text. For
     * example, "+1 (555) 010-2000" becomes "+15550102000", and "00+12" becomes "+0012". A null
     * number throws NullPointerException.
     */
    public static String normalizeNumber(String number) {
        boolean hasPlus = number.contains("+");
        return (hasPlus ? "+" : "") + number.replaceAll("\\D+", "");
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. Any
     * failure to start the activity is ignored.
     */
    public static void placeCall(Activity activity, String number){
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        try {
            activity.startActivity(callIntent);
        } catch (Exception e) {
        }
    }
    /**
     * ACTION_CALL places the call straight away, which Android allows only with the CALL_PHONE
     * permission. Any exception from starting it is ignored, so the caller gets no sign that it
     * failed.
     */
    public static void placeCallEx(Activity activity, String number){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        try {
            activity.startActivity(callIntent);
        } catch (Exception e) {
        }
    }

    /**
     * The chosen contact comes back through the activity's onActivityResult, with userPickid as
     * the request code.
     */
    public static void pickContact(Activity activity, int userPickid){
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        activity.startActivityForResult(intent, userPickid);
    }

    /**
     * On Honeycomb and later, photoData is a thumbnail URI string; on older versions it is a
     * contact id, as stored by fetchMatchingContacts. Returns null when there is no photo (null
     * photoData) or no photo file.
     */
    public static Bitmap loadContactPhotoThumbnail(Context context, String photoData) {
        if (photoData == null) {
            return null;
        }
        AssetFileDescriptor afd = null;
        try {
            Uri thumbUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                thumbUri = Uri.parse(photoData);
            } else {
                final Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photoData);
                // Before Honeycomb, this builds the contacts URI plus the id plus the photo
                // directory segment.
                thumbUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }
            // When the contact has no stored photo this throws FileNotFoundException, and the
            // method falls through to return null.
            afd = context.getContentResolver().openAssetFileDescriptor(thumbUri, "r");
            FileDescriptor fd = afd.getFileDescriptor();
            if (fd != null) {
                // BitmapFactory returns null if the data can't be decoded. The finally block still
                // closes the descriptor after this return.
                return BitmapFactory.decodeFileDescriptor(fd, null, null);
            }
        } catch (FileNotFoundException e) {
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException ex) {
                }
            }
        }
        return null;
    }
}
