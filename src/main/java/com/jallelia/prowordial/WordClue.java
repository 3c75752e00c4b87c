package com.jallelia.prowordial;

/* Category: the word list key the entry was read from

   1. h
   2. hR
   3. v
   4. vR
   5. dR
   6. dRR
   7. dL
   8. dLR

 */

public class WordClue {
    String word;
    /**
     * The cell "row-col" of the word's first letter.
     */
    String startCell;
    /**
     * 1 to 8, set by WordListParser from the source array.
     */
    int category;
}
