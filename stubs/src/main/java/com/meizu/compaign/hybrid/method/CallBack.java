// Stand-in for the Meizu campaign hybrid library's CallBack: marks the argument that receives the callback
// answering the page's call.
package com.meizu.compaign.hybrid.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface CallBack {
}
