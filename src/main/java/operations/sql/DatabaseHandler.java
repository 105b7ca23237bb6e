/*
 * Stores people reminders in a single SQLite table, one row per reminder, with its phone numbers
 * joined into one text column. Writes pass through values(), which normalises every number, and
 * reads pass through read(), which splits the column back into a list. Because stored numbers are
 * already normalised, getReminderByNumber only needs to normalise the number it is given before
 * matching.
 */
package operations.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.telronex.jarvis.models.Reminder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import operations.device.contacts.ContactReader;

/**
 * The people reminders. A reminder's numbers are kept normalised (as ContactReader does) in one
 * comma-separated column; its id is the row id.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String TABLE_REMINDERS = "reminders";
    /**
     * The order here fixes the cursor indexes read() uses: 0 id, 1 name, 2 thumb, 3 numbers, 4
     * reminder.
     */
    private static final String COLUMNS = "id, name, thumb, numbers, reminder";

    public DatabaseHandler(Context context) {
        super(context, "people_reminders", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column autoincrements, so every inserted reminder gets a new id and ids of
        // deleted rows are not reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_REMINDERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumb TEXT, numbers TEXT, reminder TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table with all its reminders and creates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDERS);
        onCreate(db);
    }

    public List<Reminder> getAllReminders() {
        List<Reminder> reminders = new ArrayList<>();
        // Ordering by id returns reminders in the order they were added.
        Cursor c = getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE_REMINDERS + " ORDER BY id", null);
        while (c.moveToNext()) {
            reminders.add(read(c));
        }
        c.close();
        return reminders;
    }

    public int getRemindersCount() {
        // queryNumEntries returns a long, narrowed here to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_REMINDERS);
    }

    public void addReminder(Reminder reminder) {
        // values() writes no id, so the database assigns one; any id already on the Reminder is
        // ignored.
        getWritableDatabase().insert(TABLE_REMINDERS, null, values(reminder));
    }

    public void updateReminder(Reminder reminder) {
        // Matches the row by the reminder's id and rewrites every other column, normalising the
        // numbers again; an unknown id changes nothing.
        getWritableDatabase().update(TABLE_REMINDERS, values(reminder), "id = ?", new String[]{String.valueOf(reminder.getID())});
    }

    public void deleteReminder(Reminder reminder) {
        deleteReminder(String.valueOf(reminder.getID()));
    }

    public void deleteReminder(String id) {
        // Deleting an id that has no row is a no-op.
        getWritableDatabase().delete(TABLE_REMINDERS, "id = ?", new String[]{id});
    }

    /**
     * The first reminder holding this number, compared in normalised form, or null.
     */
    public Reminder getReminderByNumber(String number) {
        // Commas are added to both ends of the column and the pattern, so only a whole entry
        // matches. For example, a stored "111,222" becomes ",111,222,", which matches "%,222,%"
        // but not "%,22,%".
        Cursor c = getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE_REMINDERS + " WHERE ',' || numbers || ',' LIKE ? ORDER BY id LIMIT 1",
                new String[]{"%," + ContactReader.normalizeNumber(number) + ",%"});
        // When several reminders hold the number, ORDER BY id with LIMIT 1 returns the oldest one.
        Reminder reminder = c.moveToFirst() ? read(c) : null;
        c.close();
        return reminder;
    }

    private static ContentValues values(Reminder reminder) {
        List<String> numbers = new ArrayList<>();
        // Normalising on write is what lets getReminderByNumber compare stored entries directly.
        for (String number : reminder.getPhoneNumbers()) {
            numbers.add(ContactReader.normalizeNumber(number));
        }
        ContentValues values = new ContentValues();
        values.put("name", reminder.getName());
        values.put("thumb", reminder.getThumbnail());
        values.put("numbers", TextUtils.join(",", numbers));
        values.put("reminder", reminder.getReminder());
        return values;
    }

    private static Reminder read(Cursor c) {
        // The split array is copied into an ArrayList, so the list the Reminder receives can be
        // changed; an empty column gives an empty list.
        List<String> numbers = new ArrayList<>(Arrays.asList(TextUtils.split(c.getString(3), ",")));
        return new Reminder(c.getInt(0), c.getString(1), c.getString(2), numbers, c.getString(4));
    }
}
