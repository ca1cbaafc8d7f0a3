/*
 * Formats the text of a listing summary: an optional courtesy line naming the listing office, and
 * a details line of beds, baths and square footage joined with " / ". Parts whose value is zero
 * are left out of the details line.
 */
package com.vellavex.snapp_android_baseapp.services;

import android.text.TextUtils;

import com.vellavex.snapp_android_baseapp.AppConfig;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FormatListingSummaryService {

    /**
     * Read once when the class loads, so a later change to the AppConfig setting is not seen.
     */
    private static boolean showOfficeInfoOnListingSummary = AppConfig.getInstance().showOfficeInfoOnListingSummary();

    public static String officeInfoText(String office) {
        String officeInfo = "";

        // When the setting is on, office must be non-null, because isEmpty is called on it.
        if (showOfficeInfoOnListingSummary && !office.isEmpty())
            officeInfo = "Courtesy of " + office;

        return officeInfo;
    }

    public static String detailsText(Integer beds, Integer fullBaths, Integer partialBaths, Double sqFt) {
        // For example, 3, 2, 1 and 1850.0 give "3 bd / 2F|1P ba / 1,850 sqft". With beds 0 the
        // empty part is removed, giving "2F|1P ba / 1,850 sqft".
        List<String> detailParts = new ArrayList<>(Arrays.asList(bedsText(beds), bathsText(fullBaths, partialBaths), sqFtText(sqFt)));
        detailParts.removeAll(Collections.singleton(""));

        return TextUtils.join(" / ", detailParts);
    }

    private static String sqFtText(Double sqFt) {
        String formattedText = "";
        // The check truncates, so a value like 0.6 is dropped even though the formatter would
        // round it to 1.
        if (sqFt.intValue() > 0) {
            NumberFormat numberFormat = NumberFormat.getIntegerInstance(Locale.ENGLISH);
            formattedText = numberFormat.format(sqFt) + " sqft";
        }

        return formattedText;
    }

    private static String bedsText(Integer beds) {
        String bText = "";
        if (beds > 0)
            bText = beds + " bd";

        return bText;
    }

    private static String bathsText(Integer fullBaths, Integer partialBaths) {
        String bText = "";

        // Zero counts become null so the branches below treat them as absent. The inputs must be
        // non-null, since comparing with 0 unboxes them. Full 0 and partial 1 give "1P ba".
        if (fullBaths == 0)
            fullBaths = null;

        if (partialBaths == 0)
            partialBaths = null;

        if (fullBaths != null && partialBaths != null)
            bText = fullBaths + "F|" + partialBaths + "P ba";
        else if (fullBaths != null)
            bText = fullBaths + " ba";
        else if (partialBaths != null)
            bText = partialBaths  + "P ba";

        return bText;
    }
}
