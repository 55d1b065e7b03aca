/*
 * Holds an immutable file-check outcome: whether the file matched, plus an error message.
 * Instances are created only through the two factories. A successful result always has a null
 * message.
 */
package com.meizu.statsapp.v3.updateapk.impl.download;

/**
 * 文件校验结果
 */
public class FileCheckResult {

    private final boolean match ;
    private final String errorMsg ;

    private FileCheckResult(boolean match ,String errorMsg) {
        this.match = match ;
        this.errorMsg = errorMsg ;
    }

    protected static FileCheckResult instanceSuccessResult() {
        return new FileCheckResult(true ,null) ;
    }

    /**
     * Use this for a failed check; errorMsg is stored as given.
     */
    protected static FileCheckResult instanceErrorResult(String errorMsg) {
        return new FileCheckResult(false ,errorMsg) ;
    }

    /**
     * 文件是否有效
     * @return
     */
    public boolean isMatch() {
        return match;
    }

    /**
     * 验证错误原因
     * @return
     */
    public String getErrorMsg() {
        return errorMsg;
    }
}
