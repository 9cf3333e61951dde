package pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.normebex.tgnet.TLRPC;

/** Pinyin for sorting and indexing names; the readings come from pinyin4j. */
public class PinyinHelper {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** The first reading of a Chinese character without tone, or null for any other character. */
    static String readingOf(char c) {
        try {
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings != null && readings.length > 0 ? readings[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /** The text with each Chinese character replaced by its reading; other characters stay. */
    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String reading = readingOf(c);
            result.append(reading != null ? reading : String.valueOf(c));
        }
        return result.toString();
    }

    /** Gives the user the pinyin of its name when it has none yet. */
    public static void ensurePinyin(TLRPC.User user) {
        if (user.pinyin == null) {
            user.pinyin = new PinyinName(user.first_name, user.last_name);
        }
    }
}
