// Stand-in for the Meizu plugin loader's PluginException: a plugin could not be installed or loaded.
package com.meizu.dynamic;

public class PluginException extends Exception {
    public PluginException(String message) {
        super(message);
    }
}
