package com.zenridor.core.filetype.thing;

import com.zenridor.core.filetype.vm.model.TVariable;
import com.zenridor.core.filetype.vm.model.VmReferenceUtils;

/**
 * Which IoT things the global tags use as their device.
 */
public final class ThingReference {

    private static final ThingReference INSTANCE = new ThingReference();

    private ThingReference() {
    }

    public static ThingReference getInstance() {
        return INSTANCE;
    }

    /**
     * True when a global tag's device is the thing of this name.
     */
    public boolean isTagReferenced(String thingName) {
        for (TVariable tag : VmReferenceUtils.getVariables()) {
            if (thingName.equals(tag.getDeviceName())) {
                return true;
            }
        }
        return false;
    }
}
