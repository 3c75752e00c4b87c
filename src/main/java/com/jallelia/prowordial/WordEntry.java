package com.jallelia.prowordial;

/**
 * Holds a word's key "startRow-startCol-endRow-endCol", the text shown for it, and its solved
 * flag.
 */
public class WordEntry {

    public WordEntry(String key, String display, boolean solved){
        this.key = key;
        this.display = display;
        this.solved = solved;
    }

    public String key;
    public String display;
    public boolean solved;
}
