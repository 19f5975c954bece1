package com.zenridor.core.filetype.thing;

import com.zenridor.thing.ThingTable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The IoT things of the saved thing table.
 */
public final class ThingReferenceUtils {

    private static volatile List<TThing> things = new ArrayList<>();

    private ThingReferenceUtils() {
    }

    public static void updateVariables(List<TThing> saved) {
        things = new ArrayList<>(saved);
    }

    public static List<TThing> getVariables() {
        return things;
    }

    /**
     * Reads the things of a thing table file and keeps them; gives them by name.
     */
    public static Map<String, TThing> getTagReferenceMapFromXml(File file) {
        List<TThing> read = ThingTable.loadDataToArray(file.getPath());
        updateVariables(read);
        Map<String, TThing> byName = new LinkedHashMap<>();
        for (TThing thing : read) {
            byName.put(thing.getName(), thing);
        }
        return byName;
    }
}
