package com.zenridor.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.openide.util.Exceptions;

/**
 * The program's texts. Keys are read from i18n.properties beside this class when it is present;
 * a key that is not there gives the caller's default text.
 */
public final class LWEI18N {

    private static final LWEI18N INSTANCE = new LWEI18N();
    private final Properties properties = new Properties();

    private LWEI18N() {
        try (InputStream in = LWEI18N.class.getResourceAsStream("i18n.properties")) {
            if (in != null) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public static LWEI18N getInstance() {
        return INSTANCE;
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
