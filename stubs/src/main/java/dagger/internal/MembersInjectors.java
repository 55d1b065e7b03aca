// Stand-in for dagger.internal.MembersInjectors as early Dagger 2 runtimes had it: the checked-in
// *_Factory classes call injectMembers, which the served Dagger (2.22.1) dropped. This class comes
// first on the program's class path and replaces the jar's copy, so it also keeps noOp().
package dagger.internal;

import dagger.MembersInjector;

public final class MembersInjectors {
    private MembersInjectors() {
    }

    /** Injects the instance's members and hands the instance back. */
    public static <T> T injectMembers(MembersInjector<T> membersInjector, T instance) {
        membersInjector.injectMembers(instance);
        return instance;
    }

    @SuppressWarnings("unchecked")
    public static <T> MembersInjector<T> noOp() {
        return (MembersInjector<T>) NoOpMembersInjector.INSTANCE;
    }

    private enum NoOpMembersInjector implements MembersInjector<Object> {
        INSTANCE;

        @Override
        public void injectMembers(Object instance) {
            Preconditions.checkNotNull(instance);
        }
    }
}
