package com.renrilor.binder.android.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Locale;

/**
 * String utils that were not included in apache commons
 */
public class StringUtils {

    private static final String PREFIXES = "KMGTPE";
    private static final int UNIT = 1024;
    private static final String BYTES_SYMBOL = "B";
    /**
     * Exactly three significant digits, for values from 1 to 1024. For example, 1.5 formats as
     * "1.50". (The "@@@" pattern only works with the ICU-backed DecimalFormat of Android, not
     * with the JVM's.)
     */
    private static String threeSigDigs(double value) {
        double rounded = new BigDecimal(value).round(new MathContext(3)).doubleValue();
        return new DecimalFormat(rounded < 10 ? "0.00" : rounded < 100 ? "0.0" : "0").format(rounded);
    }

    /**
     * Takes a collection of strings and returns a comma-separated of all the strings that were
     * provided. Each string is wrapped in quotes.
     *
     * Ex)  {"Apple", "Banana", "Deactivated User's Name"} ==> "Apple","Banana","Deactivated User's Name"
     */
    public static String commaSeparatedValues(Collection<String> values) {
        // Values are not escaped, so quotes inside a value are copied as-is. A null element
        // appears as "null".
        if(values.size() == 0) {
            return "";
        }
        else {
            StringBuilder builder = new StringBuilder();
            boolean isFirst = true;
            for(String value : values) {
                if(isFirst) {
                    builder.append("\"" + value + "\"");
                    isFirst = false;
                }
                else {
                    builder.append(",\"" + value + "\"");
                }
            }
            return builder.toString();
        }
    }

    public static String getHeaderSymbol(String string) {
        // Uppercased in the default locale, then it takes the length of the original first code
        // point. "ß" becomes "SS", so "S" is returned. An empty string throws.
        return string.toUpperCase(Locale.getDefault()).substring(0, string.offsetByCodePoints(0, 1));
    }

    public static String getHumanReadableByteCount(long bytes) {
        if (bytes < UNIT) return bytes + " " + BYTES_SYMBOL;
        // Computes floor(log base 1024). For example, 1536 gives 1, so the result is 'K' and "1.50
        // KB".
        int exp = (int) (Math.log(bytes) / Math.log(UNIT));
        // The largest long gives exp 6, which is 'E', so every positive long maps into PREFIXES.
        // Negative values return early as plain bytes.
        char prefix = PREFIXES.charAt(exp-1);
        return threeSigDigs(bytes / Math.pow(UNIT, exp))
                + " "
                + prefix + BYTES_SYMBOL;
    }

    /**
     * Returns an empty string if the given str is null, otherwise returns str
     */
    public static String emptyStringIfNull(String str) {
        return str == null ? "" : str;
    }
}
