/*
 * Enumerates five states, from INITIALIZE through CONNECTED and IN_PROGRESS to FAILED or
 * COMPLETED.
 */
package app.billing;

public enum BillingState {
    INITIALIZE,
    CONNECTED,
    IN_PROGRESS,
    FAILED,
    COMPLETED
}
