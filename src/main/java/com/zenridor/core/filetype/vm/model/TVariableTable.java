/*
 * JAXB root bean for both variable table and trend view files: the root element is variableTable,
 * and each tag is one variable child element, in list order.
 */
package com.zenridor.core.filetype.vm.model;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * The content of a variable table or trend view file.
 */
@XmlRootElement(name = "variableTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class TVariableTable {

    /**
     * The list starts empty, so a file with no variable elements gives an empty list.
     */
    @XmlElement(name = "variable")
    private List<TVariable> variables = new ArrayList<>();

    public List<TVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<TVariable> variables) {
        this.variables = variables;
    }
}
