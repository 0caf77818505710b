/*
 * Holds a single text value, readable only through its getter.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

public class FaqTextItem {
    private String text;

    public String getText() {
        return text;
    }
}
