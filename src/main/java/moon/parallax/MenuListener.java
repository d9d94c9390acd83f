/*
 * Callback receiving the key string of a chosen menu item.
 */
package moon.parallax;

public interface MenuListener {
    void onMenuChoice(String choice);
}
