/*
 * Turns a message code string into a localized text from the app's string resources. Codes are
 * checked in order by exact, case-sensitive equality. Several codes share one text, and anything
 * unmatched falls back to a generic error text.
 */
package com.fennebex.oracarapp.util;

import android.content.Context;

import com.fennebex.oracarapp.R;

public abstract class MessageCodeResolver {
    private static String codeMsg0000 = "MSG0000";
    private static String codeMsg0005 = "MSG0005";
    private static String codeMsg0006 = "MSG0006";
    private static String codeSis0063 = "SIS0063";
    private static String codeSis0064 = "SIS0064";
    private static String codeSis0065 = "SIS0065";
    private static String codeSis0066 = "SIS0066";
    private static String codeSis0067 = "SIS0067";
    private static String codeSis0068 = "SIS0068";
    private static String codeSis0069 = "SIS0069";
    private static String codeSis0070 = "SIS0070";
    private static String codeSis0071 = "SIS0071";

    /**
     * code must not be null, since equals is called on it directly.
     */
    public static String getMessage(Context context, String code) {
        if (code.equals(codeMsg0000)) {
            return context.getString(R.string.msg_codigo_msg0000);
        }
        if (code.equals(codeMsg0005)) {
            return context.getString(R.string.msg_codigo_msg0005);
        }
        if (code.equals(codeMsg0006)) {
            return context.getString(R.string.msg_codigo_msg0006);
        }
        // Eight codes, SIS0063 through SIS0070, share the msg_codigo_sis_0064 text; for example
        // "SIS0067" returns the same string as "SIS0064".
        if (code.equals(codeSis0063) || code.equals(codeSis0064) || code.equals(codeSis0065) || code.equals(codeSis0066) || code.equals(codeSis0067) || code.equals(codeSis0068) || code.equals(codeSis0069) || code.equals(codeSis0070)) {
            return context.getString(R.string.msg_codigo_sis_0064);
        }
        if (code.equals(codeSis0071)) {
            return context.getString(R.string.msg_codigo_sis_0071);
        }
        // Unknown codes end here, including empty strings and case variants such as "msg0000".
        return context.getString(R.string.msg_codigo_error_generico);
    }
}
