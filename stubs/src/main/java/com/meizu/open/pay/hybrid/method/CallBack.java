// Stand-in for the Meizu open pay SDK's CallBack: marks the bridge parameter that receives the page's
// callback function name.
package com.meizu.open.pay.hybrid.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface CallBack {
}
