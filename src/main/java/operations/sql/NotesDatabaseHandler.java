package operations.sql;

import android.content.Context;

import com.telronex.jarvis.models.Notes;

import java.util.ArrayList;
import java.util.List;

public class NotesDatabaseHandler {

    public NotesDatabaseHandler(Context context) {
    }

    public List<Notes> getAllNotes() {
        return new ArrayList<>();
    }

    public void deleteNotes(Notes notes) {
    }
}
