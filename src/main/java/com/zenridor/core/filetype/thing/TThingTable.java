/*
 * Holds the things of an IoT thing table file as the JAXB root element thingTable, with fields
 * mapped directly, so the XML and the list keep the same order.
 */
package com.zenridor.core.filetype.thing;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * The content of an IoT thing table file.
 */
@XmlRootElement(name = "thingTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class TThingTable {

    /**
     * Each thing is one thing element; the list starts empty, so a file with no thing elements
     * gives an empty list.
     */
    @XmlElement(name = "thing")
    private List<TThing> variables = new ArrayList<>();

    public List<TThing> getVariables() {
        return variables;
    }

    public void setVariables(List<TThing> variables) {
        this.variables = variables;
    }
}
