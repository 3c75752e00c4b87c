package com.jallelia.prowordial;

/**
 * Holds a word, the text shown for it, and its solved flag.
 */
public class WordEntry {

    public WordEntry(String w, String dispw, boolean slvd){
        word = w;
        display = dispw;
        solved = slvd;
    }

    public String word;
    public String display;
    public boolean solved;
}
