// Stand-in for the Meizu open pay SDK's NativeMethod: marks a bridge method that the pay page may call.
package com.meizu.open.pay.hybrid.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NativeMethod {
}
