/*
 * Installs fake Android system pieces for Robolectric tests. contacts() and songs() each register
 * a new SqlProvider under an authority and fill its private in-memory database with tables named
 * the way query() joins URI path segments. smsService() registers a proxy under the "isms" binder
 * name that forwards ISms calls to an SmsService. Create the tables through these helpers before
 * app code queries an authority, because onCreate creates none, and SQLite throws for a table that
 * is missing.
 */
package testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The device's contacts and media store for tests and the start: SQLite tables behind the
 * providers' URIs (content://a/b/c reads table b_c; a numeric last segment picks that _id); and
 * its SMS service.
 */
public class FakeProviders {

    /** The phone's SMS service, which dividing a long text asks and Robolectric leaves out. */
    public static void smsService() {
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
    }

    /**
     * The proxy forwards ISms calls to methods of this class with the same signature. asBinder
     * returns a new Binder on each call.
     */
    public static class SmsService {
        public IBinder asBinder() {
            return new Binder();
        }
    }

    public static class SqlProvider extends ContentProvider {
        /**
         * create(null) opens an in-memory database that belongs to this provider instance alone.
         * The helpers below reach it through this field to build and fill its tables.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            String last = path.get(path.size() - 1);
            if (TextUtils.isDigitsOnly(last)) {
                selection = "_id = " + last;
                path = path.subList(0, path.size() - 1);
            }
            return db.query(TextUtils.join("_", path), projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes here change nothing. Tables get rows only through contacts() and songs().
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Each row: a name, then its phone numbers. Contact ids count from 1. */
    public static void contacts(String[]... rows) {
        // setupContentProvider creates a new provider and registers it under the authority, so
        // each call starts from an empty database.
        SQLiteDatabase db = Robolectric.setupContentProvider(SqlProvider.class, ContactsContract.AUTHORITY).db;
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, display_name_alt TEXT, photo_thumb_uri TEXT, has_phone_number TEXT)");
        db.execSQL("CREATE TABLE data_phones (contact_id INTEGER, data1 TEXT)");
        for (int i = 0; i < rows.length; i++) {
            // Each row needs at least its name, since rows[i][0] is read. display_name_alt repeats
            // the name. has_phone_number is "1" only when the row holds a number after the name.
            db.execSQL("INSERT INTO contacts VALUES (?, ?, ?, NULL, ?)", new Object[]{i + 1, rows[i][0], rows[i][0], rows[i].length > 1 ? "1" : "0"});
            for (int n = 1; n < rows[i].length; n++) {
                db.execSQL("INSERT INTO data_phones VALUES (?, ?)", new Object[]{i + 1, rows[i][n]});
            }
        }
    }

    /** Each row: title, artist, album. Song ids count from 1. */
    public static void songs(String[]... rows) {
        SQLiteDatabase db = Robolectric.setupContentProvider(SqlProvider.class, MediaStore.AUTHORITY).db;
        db.execSQL("CREATE TABLE external_audio_media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, is_music INTEGER)");
        for (int i = 0; i < rows.length; i++) {
            // Each row needs at least three entries. is_music is always 1.
            db.execSQL("INSERT INTO external_audio_media VALUES (?, ?, ?, ?, 1)", new Object[]{i + 1, rows[i][0], rows[i][1], rows[i][2]});
        }
    }
}
