/*
 * Makes a new SimpleDateFormat on every call, so no formatter is shared between threads. Text that
 * does not match the pattern throws ParseException to the caller.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Date helpers.
 */
public class MainThreadPoster {

    /** Parses text with pattern in the default time zone and returns epoch milliseconds. */
    public static long parseToMillis(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text).getTime();
    }
}
