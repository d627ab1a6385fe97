package app.reader.lib.core.common.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    // The time from one date to a later one, in whole units
    public static long elapsed(Date from, Date to, TimeUnit unit) {
        return unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
    }
}
