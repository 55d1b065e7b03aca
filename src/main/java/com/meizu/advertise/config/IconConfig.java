// Missing piece of the in-tree Meizu ad SDK: the icon settings of an ad view,
// forwarded to the plugin like the other view settings.
package com.meizu.advertise.config;

public interface IconConfig extends ImageConfig {
    class Proxy extends ImageConfig.Proxy implements IconConfig {
        public Proxy(Object target) {
            super(target);
        }
    }
}
