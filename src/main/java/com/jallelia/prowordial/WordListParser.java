/*
 * Turns a JSON word list into WordClue objects. Inside the "cw" object, eight arrays named h, hR,
 * v, vR, dR, dRR, dL and dLR each hold objects with a word "w" and a start cell "c", and each
 * array maps to a category from 1 to 8 in that order. All clues go into one list that is shuffled
 * before it is returned, so list order carries no meaning and only the category field keeps the
 * source array.
 */
package com.jallelia.prowordial;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordListParser {

    /**
     * Returns null for malformed JSON or any missing key, dropping clues already parsed. All eight
     * arrays must be present, though any of them may be empty.
     */
    public static ArrayList<WordClue> parseWordList(String wordList) {
        ArrayList<WordClue> clues = null;
        try {
            JSONObject json = new JSONObject(wordList);
            clues = new ArrayList<WordClue>();

            JSONObject words = json.getJSONObject("cw");
            JSONArray h = words.getJSONArray("h");

            for (int i = 0, l = h.length(); i < l; i++) {
                JSONObject obj = h.getJSONObject(i);
                WordClue clue = new WordClue();
                // Underscores become spaces, so "ICE_CREAM" is stored as "ICE CREAM". replaceAll
                // reads "_" as a regular expression, which matches only that character.
                clue.word = obj.getString("w").replaceAll("_", " ");
                // The cell string is stored as given and is not parsed here.
                clue.startCell = obj.getString("c");
                clue.category = 1;
                clues.add(clue);
            }

            // The seven blocks from here on repeat the first and differ only in key and category,
            // so adding a direction means a new block with the next number.
            JSONArray hr = words.getJSONArray("hR");

            for (int i = 0, l = hr.length(); i < l; i++) {
                JSONObject obj = hr.getJSONObject(i);
                WordClue clue = new WordClue();
                clue.word = obj.getString("w").replaceAll("_", " ");
                clue.startCell = obj.getString("c");
                clue.category = 2;
                clues.add(clue);
            }

            JSONArray v = words.getJSONArray("v");

            for (int i = 0, l = v.length(); i < l; i++) {
                JSONObject obj = v.getJSONObject(i);
                WordClue clue = new WordClue();
                clue.word = obj.getString("w").replaceAll("_", " ");
                clue.startCell = obj.getString("c");
                clue.category = 3;
                clues.add(clue);
            }

            JSONArray vr = words.getJSONArray("vR");

            for (int i = 0, l = vr.length(); i < l; i++) {
                JSONObject obj = vr.getJSONObject(i);
                WordClue clue = new WordClue();
                clue.word = obj.getString("w").replaceAll("_", " ");
                clue.startCell = obj.getString("c");
                clue.category = 4;
                clues.add(clue);
            }

            JSONArray dr = words.getJSONArray("dR");

            for (int i = 0, l = dr.length(); i < l; i++) {
                JSONObject obj = dr.getJSONObject(i);
                WordClue clue = new WordClue();
                clue.word = obj.getString("w").replaceAll("_", " ");
                clue.startCell = obj.getString("c");
                clue.category = 5;
                clues.add(clue);
            }

            JSONArray drr = words.getJSONArray("dRR");

            for (int i = 0, l = drr.length(); i < l; i++) {
                JSONObject obj = drr.getJSONObject(i);
                WordClue clue = new WordClue();
                clue.word = obj.getString("w").replaceAll("_", " ");
                clue.startCell = obj.getString("c");
                clue.category = 6;
                clues.add(clue);
            }

            JSONArray dl = words.getJSONArray("dL");

            for (int i = 0, l = dl.length(); i < l; i++) {
                JSONObject obj = dl.getJSONObject(i);
                WordClue clue = new WordClue();
                clue.word = obj.getString("w").replaceAll("_", " ");
                clue.startCell = obj.getString("c");
                clue.category = 7;
                clues.add(clue);
            }

            JSONArray dlr = words.getJSONArray("dLR");

            for (int i = 0, l = dlr.length(); i < l; i++) {
                JSONObject obj = dlr.getJSONObject(i);
                WordClue clue = new WordClue();
                clue.word = obj.getString("w").replaceAll("_", " ");
                clue.startCell = obj.getString("c");
                clue.category = 8;
                clues.add(clue);
            }

            //Shuffle the word list
            Collections.shuffle(clues);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // The list comes back in random order, because Collections.shuffle uses its own random
        // source. Two calls on the same text can therefore give different orders.
        return clues;
    }



}
