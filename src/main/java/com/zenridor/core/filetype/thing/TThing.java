package com.zenridor.core.filetype.thing;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * An IoT thing: its id, name, description, alias name and info.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TThing {

    @XmlAttribute
    String id;
    @XmlAttribute
    String name;
    @XmlAttribute
    String desc;
    @XmlAttribute
    String aliasName;
    @XmlAttribute
    String info;

    public String getName() {
        return name;
    }
}
