/*
 * Maps process names to integer indexes and component names. The main process gets -1, the three
 * sub-processes "p0" to "p2" get -100 to -98, and any other name gets Integer.MIN_VALUE.
 * getComponentName turns the index into ProcessComponents.PREFIX plus "ui" or "p0" to "p2".
 */
package com.galdetix.magician.loader.process;

import com.galdetix.magician.loader.process.component.ProcessComponents;
import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process mapping index
 * <p>
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class ProcessIndexes {

    private final static Map<String, Integer> indexByName = new HashMap<>();
    private final static Map<Integer, String> nameByIndex = new HashMap<>();

    // Sub-process indexes start here and run up to indexBase + 2.
    private final static int indexBase = -100;

    static {
        for (int i = 0; i < 3; i++) {
            String processName = "p" + i;
            int processIndex = indexBase + i;
            indexByName.put(processName, processIndex);
            nameByIndex.put(processIndex,
                    ProcessComponents.PREFIX + processName);
        }
    }

    public static String normalizeName(String name) {
        if (!ShareTinkerInternals.isNullOrNil(name)) {
            int index = name.indexOf(':');
            // Returns everything after the first colon, lowercased: "com.app:P1" gives "p1". A
            // name without a colon comes back unchanged.
            if (index >= 0 && index < name.length()) {
                return name.toLowerCase().substring(index + 1);
            }
        }
        return name;
    }

    public static List<String> getAllProcessNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(MagicianProcess.getPackageName() + ":p" + i);
        }
        return names;
    }

    static boolean isSubProcessIndex(int index) {
        return index >= indexBase &&
                index < indexBase + 3;
    }

    public static boolean isSubProcessName(String processName) {
        // Matches on the substring alone, so ":push" also counts here, unlike in getProcessIndex.
        return processName != null && processName.contains(":p");
    }

    static Integer getProcessIndex(String processName) {
        if (ShareTinkerInternals.isNullOrNil(processName)) {
            return -1; // Empty process name means main process
        }
        if (processName.equals(MagicianProcess.getPackageName())) {
            return -1; // Main process
        }
        processName = processName.toLowerCase();
        processName = normalizeName(processName);
        // Example: "com.app:p2" normalizes to "p2" and maps to -98, while "com.app:push" maps to
        // Integer.MIN_VALUE.
        return indexByName.containsKey(processName)
                ? indexByName.get(processName) : Integer.MIN_VALUE;
    }

    public static String getComponentName(String processName) {
        Integer index = getProcessIndex(processName);
        // Example: the main package name gives -1 and PREFIX + "ui"; an unknown name gives null.
        return index == Integer.MIN_VALUE ? null : index == -1
                ? ProcessComponents.PREFIX + "ui" : nameByIndex.get(index);
    }

}
