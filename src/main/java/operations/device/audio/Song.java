/*
 * Immutable holder for one track's id, title, artist and album; all four are set once in the
 * constructor and only read through getters.
 */
package operations.device.audio;

/**
 * A track of the device's media store.
 */
public class Song {
    private long id;
    private String title;
    private String artist;
    private String album;

    public Song(long id, String title, String artist, String album) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    public long getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }
}
