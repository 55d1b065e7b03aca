// Stand-in for DBFlow 4's RxJava 2 module (not served on Maven Central): queries as Singles.
package com.raizlabs.android.dbflow.rx2.language;

import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;

import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

import io.reactivex.Single;

public final class RXSQLite {
    private RXSQLite() {
    }

    public static <T> RXModelQueriable<T> rx(BaseModelQueriable<T> queriable) {
        return new RXModelQueriable<>(queriable);
    }

    public static final class RXModelQueriable<T> {
        private final BaseModelQueriable<T> queriable;

        RXModelQueriable(BaseModelQueriable<T> queriable) {
            this.queriable = queriable;
        }

        /** The first row; fails with NoSuchElementException when there is none. */
        public Single<T> querySingle() {
            return Single.fromCallable(new Callable<T>() {
                @Override
                public T call() {
                    T model = queriable.querySingle();
                    if (model == null) {
                        throw new NoSuchElementException("no row");
                    }
                    return model;
                }
            });
        }
    }
}
