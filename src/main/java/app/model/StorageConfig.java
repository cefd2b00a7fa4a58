/*
 * Lazily created shared instance holding a storage directory and a flag that stays false until
 * set.
 */
package app.model;

import java.io.File;

public class StorageConfig {
    public boolean enabled = false;
    public File directory;

    public static StorageConfig instance;

    public static StorageConfig getInstance() {
        if (instance == null) {
            instance = new StorageConfig();
        }
        return instance;
    }
}
