/*
 * Single-method callback that is handed a SwipeMenu to act on.
 */
package ObdeRia;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
