/*
 * Callback pair an implementer receives when a connection is made and when it ends.
 */
package app.billing;

public interface ConnectionListener {

    void onConnected();

    void onDisconnected();
}
