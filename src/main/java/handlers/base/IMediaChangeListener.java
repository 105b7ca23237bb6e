/*
 * Single no-argument callback, onMediaChange, for objects that get notified of a media change.
 */
package handlers.base;

public interface IMediaChangeListener{
	public void onMediaChange();
}
