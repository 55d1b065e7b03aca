package com.meizu.media.ebook.util.apkController;

import com.meizu.media.ebook.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs the package manager command of the device (this program is installed as a system app, which
 * may install and remove packages) and tells whether it reported success.
 */
class PackageCommand {
    static boolean run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder output = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    output.append(line).append('\n');
                }
            }
            boolean success = process.waitFor() == 0 && output.toString().contains("Success");
            LogUtils.d("package command " + command[1] + ": " + output.toString().trim());
            return success;
        } catch (Exception e) {
            LogUtils.e("package command " + command[1], e);
            return false;
        }
    }
}
