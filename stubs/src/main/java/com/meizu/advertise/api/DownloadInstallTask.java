// Stand-in for the Meizu ad SDK's DownloadInstallTask: only its state names, which the host maps the
// plugin's states onto (no plugin here, so every ad stays DEFAULT).
package com.meizu.advertise.api;

public class DownloadInstallTask {
    public enum Status { DEFAULT }
}
