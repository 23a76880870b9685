package com.pa.modelreleaseapp.helpers;

/**
 * A piece of release text and its style: 0 bold, 1 italic, 2 underlined, 3 a line break,
 * 4 plain.
 */
public class TextRun {
    private final String text;
    private final int style;

    public TextRun(String text, int style) {
        this.text = text;
        this.style = style;
    }

    public String getText() {
        return text;
    }

    public int getStyle() {
        return style;
    }
}
