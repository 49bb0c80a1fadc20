/*
 * Holds the outcome of moving one file during the migration. The constructor sets all four public
 * fields, and any caller can still change them afterwards.
 */
package app.resources;

/**
 * The outcome of moving one file during the migration: the file, whether it moved, what happened,
 * and the MigrationItemType name of its column ("" when it stands for the whole run).
 */
public class MigrationResult {
    public String dataPath;
    public boolean migrateSuccessful;
    public String message;
    public String type;

    public MigrationResult(String dataPath, boolean migrateSuccessful, String message, String type) {
        this.dataPath = dataPath;
        this.migrateSuccessful = migrateSuccessful;
        this.message = message;
        this.type = type;
    }
}
