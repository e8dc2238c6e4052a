/*
 * Single-method callback that receives a result as a String.
 */
package app.ui;

public interface ResultListener {

    void onResult(String result);
}
