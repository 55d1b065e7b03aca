// Stand-in for the Meizu campaign hybrid library's ResultObject: what a page's callback receives (as JSON).
package com.meizu.compaign.hybrid.method;

public class ResultObject {
    public final int code;
    public final Object value;

    public ResultObject(int code, Object value) {
        this.code = code;
        this.value = value;
    }
}
