/*
 * onFailure carries a text saying why the delete did not complete.
 */
package callback;

/**
 * Told once how MediaHelper.deleteMedia or deleteMultipleMedia ended.
 */
public interface DeleteCallback {
    void onSuccess();

    void onFailure(String message);
}
