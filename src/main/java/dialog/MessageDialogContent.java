/*
 * Holds the title, message and two button texts that a MessageDialog displays, each set through
 * its own setter.
 */
package dialog;

/**
 * The texts a MessageDialog shows. A button text left null falls back to the builder's.
 */
public class MessageDialogContent {
    /**
     * Package-private fields with no defaults, so any text never set stays null.
     */
    String title;
    String message;
    String positiveText;
    String negativeText;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }
}
