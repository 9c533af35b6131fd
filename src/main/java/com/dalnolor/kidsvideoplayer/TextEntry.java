package com.dalnolor.kidsvideoplayer;

/** A row that shows one text; LabeledItem is one. */
public class TextEntry {

    protected final String text;

    public TextEntry(String text) {
        this.text = text;
    }
}
