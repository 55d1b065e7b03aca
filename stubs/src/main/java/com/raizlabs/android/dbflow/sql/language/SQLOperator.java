// Stand-in for DBFlow 4 (not served on Maven Central): a condition that writes itself into a query,
// its values as bound parameters.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
