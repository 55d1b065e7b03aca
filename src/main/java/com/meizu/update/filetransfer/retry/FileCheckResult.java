/*
 * Immutable outcome of a file check, holding a match flag and an error message that is null on
 * success; instances come only from the two factory methods.
 */
package com.meizu.update.filetransfer.retry;

public class FileCheckResult {
    private final boolean match;
    private final String errorMsg;

    private FileCheckResult(boolean match, String reason) {
        this.match = match;
        this.errorMsg = reason;
    }

    public boolean isMatch() {
        return match;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    protected static FileCheckResult instanceSuccessResult() {
        return new FileCheckResult(true, null);
    }

    protected static FileCheckResult instanceErrorResult(String reason) {
        return new FileCheckResult(false, reason);
    }
}
