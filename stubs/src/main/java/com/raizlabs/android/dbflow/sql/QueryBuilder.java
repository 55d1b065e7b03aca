// Stand-in for DBFlow 4 (not served on Maven Central): SQL name quoting.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {
    public static String quoteIfNeeded(String name) {
        if (name == null || name.startsWith("`") || name.equals("*")) {
            return name;
        }
        return "`" + name + "`";
    }

    public static String stripQuotes(String name) {
        return name != null && name.length() > 1 && name.startsWith("`") && name.endsWith("`")
                ? name.substring(1, name.length() - 1) : name;
    }
}
