package com.zenridor.core.filetype.vm.model;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * A tag: a named block of the controller, on the local device or an IoT thing. Trend views also
 * keep its block format, decimal places and colour.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TVariable {

    @XmlAttribute
    String id;
    @XmlAttribute
    String name;
    @XmlAttribute
    String deviceName;
    TValue blockType;
    TValue blockNum;
    TValue type;
    TValue length;
    TValue blockFormat;
    TValue decimalPlaces;
    TColor color;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public TValue getBlockType() {
        return blockType;
    }

    public TValue getBlockNum() {
        return blockNum;
    }

    public TValue getType() {
        return type;
    }

    public TValue getLength() {
        return length;
    }

    public TColor getColor() {
        return color;
    }
}
