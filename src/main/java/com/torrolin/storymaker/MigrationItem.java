/*
 * A mutable holder filled through setters. Nothing is validated, so id, dataPath and type stay 0,
 * null and null until they are set.
 */
package com.torrolin.storymaker;

/**
 * A database row whose file lies outside the app's own folders: its id, the path it holds and the
 * column the path came from.
 */
public class MigrationItem {

    /**
     * Each constant names the column a path came from. MigrationResult.type holds a constant's
     * name as a string.
     */
    public enum MigrationItemType {
        TEMPLATE_MASTER_THUMB, TEMPLATE_INFO_THUMB, TEMPLATE_INFO_TEMP_PATH, COMPONENT_INFO_STICKER_PATH
    }

    private int id;
    private String dataPath;
    private MigrationItemType type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public MigrationItemType getType() {
        return type;
    }

    public void setType(MigrationItemType type) {
        this.type = type;
    }
}
