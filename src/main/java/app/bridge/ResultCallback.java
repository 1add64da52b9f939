/*
 * Receives an integer result code through the single abstract method deliverResult.
 */
package app.bridge;

public abstract class ResultCallback {

    public abstract void deliverResult(int resultCode);
}
