/*
 * Single callback that delivers one integer mode to its implementer.
 */
package app.billing;

public interface StatusListener {

    void onStatus(int mode);
}
