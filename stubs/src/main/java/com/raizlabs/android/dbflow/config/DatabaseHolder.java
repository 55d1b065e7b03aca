// Stand-in for DBFlow 4 (not served on Maven Central): the registry the generated holder fills.
package com.raizlabs.android.dbflow.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DatabaseHolder {
    private final Map<Class<?>, DatabaseDefinition> tableMap = new HashMap<>();
    private final Map<Class<?>, DatabaseDefinition> databaseMap = new HashMap<>();
    /**
     * Definitions are kept by instance here; DBFlow keys them by database name, so there a second
     * definition with the same name replaces the first.
     */
    private final Set<DatabaseDefinition> definitions = new LinkedHashSet<>();

    public DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return tableMap.get(table);
    }

    public DatabaseDefinition getDatabase(Class<?> databaseClass) {
        return databaseMap.get(databaseClass);
    }

    public List<DatabaseDefinition> getDatabaseDefinitions() {
        return new ArrayList<>(definitions);
    }

    public void putDatabaseForTable(Class<?> table, DatabaseDefinition definition) {
        tableMap.put(table, definition);
        databaseMap.put(definition.getAssociatedDatabaseClassFile(), definition);
        definitions.add(definition);
    }
}
