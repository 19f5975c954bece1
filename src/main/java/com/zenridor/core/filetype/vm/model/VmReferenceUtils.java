package com.zenridor.core.filetype.vm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The global tags: the rows of the saved variable table.
 */
public final class VmReferenceUtils {

    private static volatile List<TVariable> variables = new ArrayList<>();

    private VmReferenceUtils() {
    }

    public static void updateVariables(List<TVariable> tags) {
        variables = new ArrayList<>(tags);
    }

    public static List<TVariable> getVariables() {
        return variables;
    }
}
