/*
 * Stateless string utilities reached through a singleton: trimming with an empty-string fallback,
 * splitting date-time text, and extracting a URI path.
 */
package com.evmerel.bbk_appbrower.utils;

import android.net.Uri;

public class StringHelper {
    private static final String TAG = "StringHelper";

    private StringHelper() {

    }

    private static class InstanceHolder {
        private static final StringHelper INSTANCE = new StringHelper();
    }

    public static StringHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null or empty input gives an empty string, so callers never get null back.
     */
    public String mTrimStr(final String str) {
        if (str != null && str.length() != 0) {
            return str.trim();
        } else {
            return "";
        }
    }


    /**
     * Splits yyyy-MM-dd HH:mm:ss text at spaces. This method keeps the first piece, and
     * mGetTimeStr keeps the second, or an empty string when it is absent.
     */
    public String mGetDateStr(String datestr) {
        if (datestr.length() > 0) {
            return datestr.split(" ")[0];
        } else {
            return "";
        }
    }

    public String mGetTimeStr(String timestr) {
        if (timestr.length() > 0) {
            String[] timestrs = timestr.split(" ");
            if (timestrs.length > 1) {
                return timestrs[1];
            } else {
                return "";
            }
        } else {
            return "";
        }
    }


    /**
     * 获取url的路径
     */
    public String getUrlPath(String urlStr) {
        // Returns only the decoded path of the URI, without scheme, host, query or fragment.
        return Uri.parse(urlStr).getPath();
    }
}
