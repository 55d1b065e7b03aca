/*
 * Gates a hook behind a three-state machine so a subclass's run step fires once per cycle and a
 * resume action can follow. takeOver starts a cycle by calling run. resume runs the stored action
 * and marks the hook as in progress. reset returns it to the start, so the next takeOver runs
 * again.
 */
package com.meizu.ptrpullrefreshlayout;

public abstract class PtrUIHandlerHook implements Runnable {

    private static final byte STATUS_INIT = 0;
    private static final byte STATUS_PREPARE = 1;
    private static final byte STATUS_IN_HOOK = 2;
    private Runnable resumeAction;
    private byte state = STATUS_INIT;

    public void takeOver() {
        takeOver(null);
    }

    public void takeOver(Runnable resumeRunnable) {
        // A null argument keeps any earlier action, so takeOver() after setResumeAction still
        // resumes with it.
        if (resumeRunnable != null) {
            this.resumeAction = resumeRunnable;
        }
        switch (state) {
            case STATUS_INIT:
                // The state moves to PREPARE before run, so any takeOver during run or before
                // resume does nothing.
                state = STATUS_PREPARE;
                run();
                break;
            // Once resumed, each further takeOver runs the resume action again instead of run.
            case STATUS_IN_HOOK:
                resume();
                break;
            case STATUS_PREPARE:
            default:
                break;
        }
    }

    public void reset() {
        state = STATUS_INIT;
    }

    public void resume() {
        if (resumeAction != null) {
            resumeAction.run();
        }
        // The state is set even with no action, so later takeOver calls go straight to resume
        // until reset.
        state = STATUS_IN_HOOK;
    }

    public void setResumeAction(Runnable resumeAction) {
        this.resumeAction = resumeAction;
    }
}
