package com.meizu.statsapp.v3.gslb.core;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

/**
 * A domain name service that describes the IP addresses of a host.
 */
public interface Dns {
    /**
     * A DNS that uses {@link InetAddress#getAllByName} to ask the underlying
     * operating system to lookup IP addresses.
     */
    Dns SYSTEM = new Dns() {
        @Override
        public String lookup(String hostname) {
            try {
                List<InetAddress> inetAddresses = Arrays.asList(InetAddress.getAllByName(hostname));
                if (inetAddresses.size() > 0) {
                    // The result is the text form of the address list. It is only passed to usage
                    // reporting.
                    return inetAddresses.toString();
                }
            } catch (Exception e) {
            }
            // Both a lookup failure and an empty result give an empty string rather than null.
            return "";
        }
    };

    /**
     * Returns the IP addresses of {@code hostname} as text, or an empty string
     * if none could be resolved.
     */
    public String lookup(String hostname);
}
