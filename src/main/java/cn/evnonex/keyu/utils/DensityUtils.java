/*
 * Converts dp to pixels and holds the phone and password field rules: setPhoneInputRules limits
 * what the field accepts while typing, getPhoneText reads it trimmed, and isValidPhone and
 * isValidPassword check the read text.
 */
package cn.evnonex.keyu.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

/**
 * dp/px conversion and the phone and password field rules.
 */
public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 15 dp at
        // density 2.75 gives 41.25 + 0.5 = 41.75, which is cast to 41.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Digits only, at most 11 of them. */
    public static void setPhoneInputRules(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    public static String getPhoneText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /** 11 digits starting with 1. */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** 6 to 16 characters. */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }
}
