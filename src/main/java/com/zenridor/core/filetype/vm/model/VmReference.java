package com.zenridor.core.filetype.vm.model;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Which global tags the saved trend views use.
 */
public final class VmReference {

    private static final VmReference INSTANCE = new VmReference();
    private final Map<String, Set<String>> tagIdsByTrend = new ConcurrentHashMap<>();

    private VmReference() {
    }

    public static VmReference getInstance() {
        return INSTANCE;
    }

    /**
     * Records the tags of the trend view saved at the path, in place of its earlier ones.
     */
    public void updateTrendTags(String trendPath, List<TVariable> tags) {
        tagIdsByTrend.put(trendPath, tags.stream().map(TVariable::getId).collect(Collectors.toSet()));
    }

    /**
     * True when a saved trend view holds the tag of this id.
     */
    public boolean isTagReferenced(String tagId) {
        return tagIdsByTrend.values().stream().anyMatch(ids -> ids.contains(tagId));
    }
}
