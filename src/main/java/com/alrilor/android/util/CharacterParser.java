package com.alrilor.android.util;

/**
 * The sort letter of a name for the index side bar: its first letter upper-cased, or "#" when it
 * does not start with a letter from A to Z.
 */
public class CharacterParser {

    private static final CharacterParser instance = new CharacterParser();

    public static CharacterParser getInstance() {
        return instance;
    }

    public String getSelling(String text) {
        if (text == null || text.isEmpty()) {
            return "#";
        }
        char first = Character.toUpperCase(text.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}
