// Stand-in for DBFlow 4 (not served on Maven Central): a transaction run on DBFlow's one background thread.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Transaction {
    /**
     * Shared by every Transaction whatever its database, unlike DBFlow, where each database
     * definition's transaction manager runs its own queue thread.
     */
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();
    private final ITransaction transaction;
    private final DatabaseDefinition definition;

    private Transaction(ITransaction transaction, DatabaseDefinition definition) {
        this.transaction = transaction;
        this.definition = definition;
    }

    public void execute() {
        QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                executeSync();
            }
        });
    }

    public void executeSync() {
        definition.executeTransaction(transaction);
    }

    public static final class Builder {
        private final ITransaction transaction;
        private final DatabaseDefinition definition;

        public Builder(ITransaction transaction, DatabaseDefinition definition) {
            this.transaction = transaction;
            this.definition = definition;
        }

        public Transaction build() {
            return new Transaction(transaction, definition);
        }
    }
}
