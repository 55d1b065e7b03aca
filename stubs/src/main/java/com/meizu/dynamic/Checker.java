// Stand-in for the Meizu plugin loader's Checker: verifies a plugin file before it is used.
package com.meizu.dynamic;

import java.io.File;

public interface Checker {
    boolean check(File pluginFile);
}
