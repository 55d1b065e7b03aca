// Stand-in for the Meizu campaign hybrid library's EventListener: marks the argument that receives the
// page's event listener.
package com.meizu.compaign.hybrid.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface EventListener {
}
