/*
 * A TextEntry subtype that adds nothing beyond passing its text to the TextEntry constructor.
 */
package com.dalnolor.kidsvideoplayer;

public class LabeledItem extends TextEntry {

    public LabeledItem(String text) {
        super(text);
    }
}
