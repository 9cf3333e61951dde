package sorting;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Turns a display name into the key lists sort and section it by: lower case, accents dropped, so
 * "Åland" files under "a" next to "Albania".
 */
public class SortKeyConverter {
    private static final SortKeyConverter instance = new SortKeyConverter();

    public static SortKeyConverter getInstance() {
        return instance;
    }

    public String toSortKey(String name) {
        if (name == null) {
            return "";
        }
        String plain = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.trim().toLowerCase(Locale.ROOT);
    }
}
