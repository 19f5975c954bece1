/*
 * Text field whose document rejects any insertion that would leave text that is not one to nine
 * digits or that lies outside the min to max range.
 */
package com.zenridor.core.ui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes only a whole number between its minimum and maximum.
 */
public class IntegerJTextField extends JTextField {

    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;

    public IntegerJTextField() {
        setDocument(new PlainDocument() {
            @Override
            public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
                String text = new StringBuilder(getText(0, getLength())).insert(offset, str).toString();
                // The check tests the whole text after the insertion; for example, typing 5 after
                // 12 with max 100 tests 125 and is rejected. The limit of nine digits keeps
                // parseInt from overflowing, and deletions are not checked.
                if (text.matches("\\d{1,9}") && Integer.parseInt(text) >= min && Integer.parseInt(text) <= max) {
                    super.insertString(offset, str, a);
                }
            }
        });
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
