package com.zenridor.trendview;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

import com.zenridor.common.LWEI18N;

/**
 * Chooses a trend tag's colour, or the automatic colour. A colour is held as its RGB value in
 * decimal text.
 */
public class ColorPanel extends JPanel {

    public static final String DEFAULT_AUTO_COLOR = "auto";
    static final String AUTO_TEXT = LWEI18N.getInstance().getProperty("i18n.COLOR_Auto", "Automatic");

    private final JCheckBox auto = new JCheckBox(AUTO_TEXT);
    private final JColorChooser chooser = new JColorChooser();

    public ColorPanel(String value) {
        super(new BorderLayout());
        auto.setSelected(isAuto(value));
        chooser.setColor(toColor(value));
        chooser.getSelectionModel().addChangeListener(e -> auto.setSelected(false));
        add(auto, BorderLayout.NORTH);
        add(chooser, BorderLayout.CENTER);
    }

    public String getValue() {
        return auto.isSelected() ? DEFAULT_AUTO_COLOR : String.valueOf(chooser.getColor().getRGB());
    }

    static boolean isAuto(String value) {
        return value == null || value.isEmpty() || DEFAULT_AUTO_COLOR.equals(value);
    }

    /**
     * The colour of a value; the automatic colour shows as white.
     */
    static Color toColor(String value) {
        return isAuto(value) ? Color.white : new Color(Integer.parseInt(value));
    }
}
