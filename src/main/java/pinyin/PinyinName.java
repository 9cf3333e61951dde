/*
 * Spells a first and last name into pinyin once, in the constructor. The first name is done before
 * the last name, and the single charMap collects the reading of each Chinese character met along
 * the way, while other characters pass through unchanged. The getters expose the results.
 */
package pinyin;

import java.util.HashMap;
import java.util.Map;

/** A user's name in pinyin: each Chinese character's reading, and the first and last names spelled out. */
public class PinyinName {

    /**
     * Shared by both names, so a character that appears in both keeps one entry.
     */
    private final Map<Character, String> charMap = new HashMap<>();
    private final String firstPart;
    private final String lastPart;

    public PinyinName(String firstName, String lastName) {
        firstPart = spell(firstName);
        lastPart = spell(lastName);
    }

    private String spell(String text) {
        // A null name becomes an empty part.
        if (text == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String reading = PinyinHelper.readingOf(c);
            if (reading != null) {
                charMap.put(c, reading);
                result.append(reading);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Returns the map itself, not a copy, so changes by a caller reach this object.
     */
    public Map<Character, String> getCharMap() {
        return charMap;
    }

    public String getFirstPart() {
        return firstPart;
    }

    public String getLastPart() {
        return lastPart;
    }
}
