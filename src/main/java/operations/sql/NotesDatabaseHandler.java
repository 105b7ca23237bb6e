/*
 * Keeps notes in a small SQLite table of id, text and date. Each method opens the database, runs
 * one statement with bound values and closes it again, so no connection stays open between calls.
 * getAllNotes returns the newest notes first.
 */
package operations.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telronex.jarvis.models.Notes;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes table: one row a note with its text and date.
 */
public class NotesDatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "notesManager";

    public NotesDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id autoincrements, so each added note gets a new, larger id, which is what the
        // descending sort in getAllNotes relies on.
        db.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, note TEXT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The note's own id is not written; the database assigns a fresh one.
     */
    public void addNotes(Notes notes) {
        SQLiteDatabase db = getWritableDatabase();
        // The values are bound as arguments rather than joined into the SQL, so quotes in a note's
        // text are stored as written.
        db.execSQL("INSERT INTO notes (note, date) VALUES (?, ?)", new Object[]{notes.getNote(), notes.getDate()});
        db.close();
    }

    /**
     * Newest first: rows come back in the reverse order they were added.
     */
    public List<Notes> getAllNotes() {
        List<Notes> notes = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Sorting by id descending puts the most recently added note first.
        Cursor cursor = db.rawQuery("SELECT id, note, date FROM notes ORDER BY id DESC", null);
        while (cursor.moveToNext()) {
            // Column indexes follow the SELECT order: 0 id, 1 note, 2 date.
            notes.add(new Notes(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        db.close();
        return notes;
    }

    public void deleteNotes(Notes notes) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes by id alone; an id with no row removes nothing.
        db.execSQL("DELETE FROM notes WHERE id = ?", new Object[]{notes.getId()});
        db.close();
    }
}
