/*
 * Callback with two actions, each receiving two untyped objects and a position.
 */
package app.reader.list;

public interface DualItemCallback {

    void onFirstAction(Object app, Object panel, int pos);

    void onSecondAction(Object article, Object song, int pos);
}
