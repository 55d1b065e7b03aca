// Stand-in for DBFlow 4 (not served on Maven Central): conditions joined by AND / OR, in parentheses
// when nested.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class OperatorGroup implements SQLOperator {
    private final List<SQLOperator> operators = new ArrayList<>();
    private final List<String> separators = new ArrayList<>();
    private boolean nested = true;

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    static OperatorGroup nonGroupingClause() {
        OperatorGroup group = new OperatorGroup();
        group.nested = false;
        return group;
    }

    public OperatorGroup and(SQLOperator operator) {
        return add(" AND ", operator);
    }

    public OperatorGroup or(SQLOperator operator) {
        return add(" OR ", operator);
    }

    OperatorGroup andAll(SQLOperator... operators) {
        for (SQLOperator operator : operators) {
            and(operator);
        }
        return this;
    }

    private OperatorGroup add(String separator, SQLOperator operator) {
        if (operator != null) {
            separators.add(separator);
            operators.add(operator);
        }
        return this;
    }

    public int size() {
        return operators.size();
    }

    /**
     * Unlike DBFlow 4, whose conditions write themselves into its own QueryBuilder with the values
     * inlined as SQL text, this stub also takes an args list, so values can travel as bound
     * parameters.
     */
    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        boolean parens = nested && operators.size() > 1;
        if (parens) {
            query.append('(');
        }
        for (int i = 0; i < operators.size(); i++) {
            if (i > 0) {
                query.append(separators.get(i));
            }
            operators.get(i).appendConditionToQuery(query, args);
        }
        if (parens) {
            query.append(')');
        }
    }
}
