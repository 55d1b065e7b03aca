// Stand-in for the Meizu campaign hybrid library's HandlerMethod: marks a url-handler method a web page may
// call.
package com.meizu.compaign.hybrid.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HandlerMethod {
}
