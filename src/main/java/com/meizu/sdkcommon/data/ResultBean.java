/*
 * Holds one boolean outcome, false by default, readable through isResult or its alias isSuccess.
 */
package com.meizu.sdkcommon.data;

public class ResultBean {
    private boolean result = false;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean isSuccess(){
        return isResult();
    }
}
