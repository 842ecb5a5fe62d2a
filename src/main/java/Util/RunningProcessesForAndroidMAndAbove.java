package Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * From Android M on, ActivityManager.getRunningAppProcesses reports only the app's own process, so
 * the running processes are read from /proc instead: each numeric folder is a pid, and the first
 * part of its cmdline is the process name (an app's process is named after its package).
 */
public class RunningProcessesForAndroidMAndAbove {

    public static class Process {
        public final int pid;
        public final String name;

        public Process(int pid, String name) {
            this.pid = pid;
            this.name = name;
        }
    }

    public static List<Process> getRunningApps() {
        List<Process> processes = new ArrayList<Process>();
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return processes;
        }
        for (File file : files) {
            if (!file.isDirectory() || !file.getName().matches("\\d+")) {
                continue;
            }
            String name = readName(new File(file, "cmdline"));
            // Kernel threads have an empty cmdline, and a process that ended meanwhile can't be read.
            // Only apps count: their process is named like a package, with an optional ":service".
            if (name != null && name.matches("[A-Za-z]\\w*(\\.[A-Za-z]\\w*)+(:[\\w.]+)?")) {
                processes.add(new Process(Integer.parseInt(file.getName()), name));
            }
        }
        return processes;
    }

    private static String readName(File cmdline) {
        byte[] buffer = new byte[512];
        int length;
        try (FileInputStream in = new FileInputStream(cmdline)) {
            length = in.read(buffer);
        } catch (IOException e) {
            return null;
        }
        if (length <= 0) {
            return null;
        }
        int end = 0;
        while (end < length && buffer[end] != 0) {
            end++;
        }
        return new String(buffer, 0, end).trim();
    }
}
