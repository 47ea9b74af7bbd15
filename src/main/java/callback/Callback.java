/*
 * A generic interface whose one method, run, takes no argument and returns nothing.
 */
package callback;

public interface Callback<T> {
   void run();
}
