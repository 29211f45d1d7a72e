/*
 * Formatting and checks for display and input: compact counts, price labels derived from a sort
 * index, and patterns for phone numbers and SMS codes.
 */
package live.app.angjoy.com.lingganlp.util;

import android.content.Context;

import java.util.Locale;

import live.app.angjoy.com.lingganlp.R;

public class FormatUtils {

    /** Counts from ten thousand up read as "1.2万". */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // Locale.CHINA fixes the decimal point, and the single decimal rounds half up: 12345 gives
        // "1.2万" and 19999 gives "2.0万".
        return String.format(Locale.CHINA, "%.1f万", count / 10000f);
    }

    /** A negative sort index is a premium video priced at its absolute value; others are free. */
    public static String formatPrice(int sortIndex, Context context) {
        if (sortIndex < 0) {
            return context.getString(R.string.price_premium, -sortIndex);
        }
        return context.getString(R.string.price_free);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isValidPhone(String phone) {
        // matches requires the whole string to fit, so surrounding spaces or a +86 prefix fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /** An SMS code of 4 to 6 digits. */
    public static boolean isValidCode(String code) {
        return code != null && code.matches("\\d{4,6}");
    }
}
