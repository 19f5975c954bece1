package com.zenridor.core.filetype.vm.model;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import org.openide.util.Exceptions;

/**
 * Converts tags to table rows and back, and files to beans and back. A row holds the id, index,
 * name, device name, block type, block number, access mode and length; a trend view's row also
 * holds the block format, decimal places and colour.
 */
public final class ConverterUtil {

    private ConverterUtil() {
    }

    /**
     * One row a tag, indexed from 0 in list order; a missing setting is an empty cell.
     */
    public static Object[][] listToArray(List<TVariable> variables) {
        Object[][] rows = new Object[variables.size()][];
        for (int i = 0; i < rows.length; i++) {
            TVariable v = variables.get(i);
            rows[i] = new Object[]{v.id, String.valueOf(i), v.name, v.deviceName, value(v.blockType),
                value(v.blockNum), value(v.type), value(v.length), value(v.blockFormat),
                value(v.decimalPlaces), v.color == null ? "" : v.color.realvalue};
        }
        return rows;
    }

    /**
     * Takes the rows of a table model's data vector.
     */
    public static List<TVariable> arrayToList(Object[] rows) {
        List<TVariable> variables = new ArrayList<>();
        for (Object o : rows) {
            Vector row = (Vector) o;
            TVariable v = new TVariable();
            v.id = (String) row.get(0);
            v.name = (String) row.get(2);
            v.deviceName = (String) row.get(3);
            v.blockType = new TValue((String) row.get(4));
            v.blockNum = new TValue((String) row.get(5));
            v.type = new TValue((String) row.get(6));
            v.length = new TValue((String) row.get(7));
            if (row.size() > 10) {
                v.blockFormat = new TValue((String) row.get(8));
                v.decimalPlaces = new TValue((String) row.get(9));
                v.color = new TColor();
                v.color.realvalue = (String) row.get(10);
            }
            variables.add(v);
        }
        return variables;
    }

    private static String value(TValue value) {
        return value == null ? "" : value.value;
    }

    /**
     * Reads XML into a bean of the given class; gives null when the XML does not parse.
     */
    public static <T> T convertToJavaBean(String xml, Class<T> type) {
        try {
            return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StringReader(xml)));
        } catch (JAXBException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    public static String convertToXml(Object bean) {
        try {
            Marshaller marshaller = JAXBContext.newInstance(bean.getClass()).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            StringWriter writer = new StringWriter();
            marshaller.marshal(bean, writer);
            return writer.toString();
        } catch (JAXBException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
