/*
 * Shortens counts for display: up to 9999 they print as plain digits, and above that as tens of
 * thousands with a "w" suffix, keeping one decimal place only below 10,000,000.
 */
package com.galbelix.commonbase.util;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class CountFormatter {

    public static ChangeQuickRedirect quickRedirect;

    // Counts above 9999 are shown in units of 10,000 with a "w" suffix
    public static String formatCount(long count) {
        AppMethodBeat.i(18475);
        // An installed Robust patch for this method supplies the text instead; every return path
        // records the AppMethodBeat exit marker first.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Long(count)}, null, quickRedirect, true, 5998, new Class[]{Long.TYPE}, String.class);
        if (result.isSupported) {
            String patched = (String) result.result;
            AppMethodBeat.o(18475);
            return patched;
        } else if (count <= 9999) {
            String text = String.valueOf(count);
            AppMethodBeat.o(18475);
            return text;
        } else if (count < 10000000) {
            final DecimalFormat formatter = new DecimalFormat("#.0");
            formatter.setRoundingMode(RoundingMode.HALF_UP);
            // For example, 12345 becomes 1.2345, which rounds half-up to one decimal as "1.2w".
            String text = formatter.format(count / 10000f) + "w";
            AppMethodBeat.o(18475);
            return text;
        } else {
            // Integer division drops the remainder, so 12,345,678 gives "1234w" with no decimal.
            String text = (count / 10000) + "w";
            AppMethodBeat.o(18475);
            return text;
        }
    }
}
