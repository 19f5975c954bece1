package com.zenridor.core.filetype.vm.model;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * The colour of a trend tag: the automatic colour or an RGB value in decimal.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TColor {

    @XmlAttribute
    String realvalue;

    public String getRealvalue() {
        return realvalue;
    }
}
