package com.zenridor.core.filetype.thing;

import com.zenridor.core.filetype.vm.model.ConverterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Converts things to table rows and back, and files to beans and back. A row holds the id, index,
 * name, description, alias name and info.
 */
public final class ThingDataConverterUtil {

    private ThingDataConverterUtil() {
    }

    /**
     * One row a thing, indexed from 0 in list order.
     */
    public static Object[][] listToArray(List<TThing> things) {
        Object[][] rows = new Object[things.size()][];
        for (int i = 0; i < rows.length; i++) {
            TThing t = things.get(i);
            rows[i] = new Object[]{t.id, String.valueOf(i), t.name, t.desc, t.aliasName, t.info};
        }
        return rows;
    }

    /**
     * Takes the rows of a table model's data vector.
     */
    public static List<TThing> arrayToList(Object[] rows) {
        List<TThing> things = new ArrayList<>();
        for (Object o : rows) {
            Vector row = (Vector) o;
            TThing t = new TThing();
            t.id = (String) row.get(0);
            t.name = (String) row.get(2);
            t.desc = (String) row.get(3);
            t.aliasName = (String) row.get(4);
            t.info = (String) row.get(5);
            things.add(t);
        }
        return things;
    }

    public static <T> T convertToJavaBean(String xml, Class<T> type) {
        return ConverterUtil.convertToJavaBean(xml, type);
    }

    public static String convertToXml(Object bean) {
        return ConverterUtil.convertToXml(bean);
    }
}
