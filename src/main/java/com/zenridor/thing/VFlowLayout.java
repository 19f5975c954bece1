/*
 * Stacks the visible children from top to bottom inside the container's insets, each at its
 * preferred height and the full inner width; hidden children take no space. Names and constraints
 * are ignored, so each pass reads the container's children directly.
 */
package com.zenridor.thing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the components out from top to bottom, each at its preferred height and the container's
 * full width.
 */
public class VFlowLayout implements LayoutManager {

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        Dimension size = new Dimension(0, insets.top + insets.bottom);
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                size.width = Math.max(size.width, d.width);
                // The preferred size is the widest child by the summed heights; for example,
                // children of 100x20 and 80x30 with zero insets give 100x50.
                size.height += d.height;
            }
        }
        size.width += insets.left + insets.right;
        return size;
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        // The width comes from the container, not the children, so every child is stretched or
        // squeezed to the same width.
        int width = parent.getWidth() - insets.left - insets.right;
        int y = insets.top;
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                int height = c.getPreferredSize().height;
                c.setBounds(insets.left, y, width, height);
                y += height;
            }
        }
    }
}
