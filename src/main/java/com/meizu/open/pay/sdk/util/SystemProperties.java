/*
 * Reads values from android.os.SystemProperties, which apps cannot call directly, by loading the
 * class through the context's class loader and invoking its static getters reflectively. Every
 * method follows the same pattern: look up the getter by name and parameter types, invoke it, and
 * fall back to a default on failure. An IllegalArgumentException is the exception to this and is
 * rethrown. The overload without a default falls back to the empty string.
 */
package com.meizu.open.pay.sdk.util;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemProperties {
     /**
      * Private constructor, since the class only offers static methods.
      */
     private SystemProperties(){
    	 
     }
	    public static String get(Context context, String key) throws IllegalArgumentException{  
	        String ret = ""; 
	        try {
                Class<?> SystemPropertiesClass = null;
                SystemPropertiesClass = context.getClassLoader().loadClass("android.os.SystemProperties");
                Method getMethod = SystemPropertiesClass.getMethod("get",
                        new Class<?>[] {String.class});
                // Method.invoke ignores the receiver when calling a static method, so passing the
                // class object works. A null key makes new String(key) throw NullPointerException,
                // which is caught and yields the empty string.
                ret = (String) getMethod.invoke(SystemPropertiesClass, new Object[] {new String(key)});
	        } catch (IllegalArgumentException e) {
	            // Only an IllegalArgumentException thrown by the reflection layer itself reaches
	            // this rethrow. An exception raised inside the property getter arrives wrapped in
	            // InvocationTargetException and lands in the next catch instead.
	            throw e;
	        } catch (Exception e) {
	            // 读取失败时返回空字符串
	        }

	        return ret;  
	    }  	
	    
	    public static String get(Context context, String key, String def) throws IllegalArgumentException{  
	        // With a null def, new String(def) throws NullPointerException, which is caught, and
	        // the method returns null.
	        String ret = def; 
	        try {
                Class<?> SystemPropertiesClass = null;
                SystemPropertiesClass = context.getClassLoader().loadClass("android.os.SystemProperties");
                Method getMethod = SystemPropertiesClass.getMethod("get",
                        new Class<?>[] {String.class, String.class});
                ret = (String) getMethod.invoke(SystemPropertiesClass, new Object[] {new String(key), new String(def)});
	        } catch (IllegalArgumentException e) {
	            throw e;
	        } catch (Exception e) {
	            ret = def;
	        }

	        return ret;  
	    } 	    
	    
	    public static Integer getInt(Context context, String key, int def) throws IllegalArgumentException{  
	        Integer ret = new Integer(def); 
	        try {
                Class<?> SystemPropertiesClass = null;
                SystemPropertiesClass = context.getClassLoader().loadClass("android.os.SystemProperties");
                Method getIntMethod = SystemPropertiesClass.getMethod("getInt",
                        new Class<?>[] {String.class, int.class});
                // The boxed def is passed to getInt(String, int), and reflection unboxes it to
                // match the int parameter. On failure def is returned; for example, if the class
                // cannot be loaded and def is 5, the result is 5.
                ret = (Integer) getIntMethod.invoke(SystemPropertiesClass, new Object[] {new String(key), new Integer(def)});
	        } catch (IllegalArgumentException e) {
	            throw e;
	        } catch (Exception e) {
	            ret = def;
	        }

	        return ret;  
	    } 

	    public static Long getLong(Context context, String key, long def) throws IllegalArgumentException{  
	        Long ret = new Long(def); 
	        try {
                Class<?> SystemPropertiesClass = null;
                SystemPropertiesClass = context.getClassLoader().loadClass("android.os.SystemProperties");
                Method getLongMethod = SystemPropertiesClass.getMethod("getLong",
                        new Class<?>[] { String.class, long.class});
                // Same pattern as getInt, using getLong(String, long); reflection unboxes the Long
                // to the long parameter.
                ret = (Long) getLongMethod.invoke(SystemPropertiesClass, new Object[] {new String(key), new Long(def)});
	        } catch (IllegalArgumentException e) {
	            throw e;
	        } catch (Exception e) {
	            ret = def;
	        }

	        return ret;  
	    } 
	    
	    public static Boolean getBoolean(Context context, String key, boolean def) throws IllegalArgumentException{  
	        Boolean ret = new Boolean(def); 
	        try {
                Class<?> SystemPropertiesClass = null;
                SystemPropertiesClass = context.getClassLoader().loadClass("android.os.SystemProperties");
                Method getBooleanMethod = SystemPropertiesClass.getMethod("getBoolean",
                        new Class<?>[] { String.class, boolean.class});
                // getBoolean(String, boolean) is resolved and called the same way. The result is
                // the boxed value from the platform getter, or def on failure.
                ret = (Boolean) getBooleanMethod.invoke(SystemPropertiesClass, new Object[] {new String(key), new Boolean(def)});
	        } catch (IllegalArgumentException e) {
	            throw e;
	        } catch (Exception e) {
	            ret = def;
	        }

	        return ret;  
	    }
}
