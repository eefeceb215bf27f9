// Stand-in for the job scheduler's run constraints. They are kept on the job but not waited for:
// the network checking job must also run when there is no network, to report it.
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
