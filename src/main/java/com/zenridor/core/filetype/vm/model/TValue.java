package com.zenridor.core.filetype.vm.model;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * One setting of a tag, written as an element with a value attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TValue {

    @XmlAttribute
    String value;

    public TValue() {
    }

    TValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
