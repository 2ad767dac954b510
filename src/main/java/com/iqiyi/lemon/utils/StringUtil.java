/*
 * Static string helpers: null-or-"null" checks, letter tests, query and path parsing, editing
 * separator-delimited lists, and turning HTML links into spans that open the app's web view. The
 * HTML path runs htmlToSpannableStringBuilder, which hands each URL span to makeLinkClickable. The
 * other helpers stand alone, though several rely on isEmpty or isValid, which treat the literal
 * text "null" as missing.
 */
package com.iqiyi.lemon.utils;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.ui.webview.WebviewFragment;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StringUtil {
    private static final String TAG = "StringUtil";
    /**
     * 判断字串是否为空
     * @param str
     * @return 字串为空、为null或为"null"返回true，否则返回false
     */
    public static boolean isEmpty(final String str) {
        return (str == null || str.length() == 0 || str.equalsIgnoreCase("null"));
    }

    /**
     * Stricter than the inverse of isEmpty: whitespace-only text such as "  " is not empty, yet
     * also not valid, because only this check trims.
     */
    public static boolean isValid(final String str) {
        return (str != null && str.trim().length() != 0 && !str.equalsIgnoreCase("null"));
    }

    public static boolean isEquals(final String str1, final String str2) {
        // Two null or blank strings are reported unequal, since both must be valid before they are
        // compared.
        return isValid(str1) && isValid(str2) && str1.equals(str2);
    }


    /**
     * 判断String是否全字母无数字
     * @param param
     * @return
     */
    public static boolean isLettersOnly(CharSequence param) {
        // Walks by code point, so a surrogate pair counts as one character; an empty sequence
        // returns true.
        boolean allLetters = true;
        int stringLength = param.length();
        int offset = 0;
        int codePoint;

        while(offset < stringLength) {
            codePoint = Character.codePointAt(param, offset);
            offset += Character.charCount(codePoint);
            if(!Character.isLetter(codePoint)) {
                allLetters = false;
                break;
            }
        }
        return allLetters;
    }
    /**
     * 判断string是否字母中无i,u字母
     * @param param
     * @return
     */
    public static boolean isNoIUVLetter(CharSequence param) {
        // Only the lowercase chars 'i' and 'u' are rejected; uppercase forms and every other
        // character pass, and an empty sequence returns true.
        boolean allUsed = true;
        int stringLength = param.length();
        for (int offset = 0; offset < stringLength; offset++){
            char c = param.charAt(offset);
            if (c == 'i' || c == 'u'){
                allUsed = false;
                break;
            }
        }
        return allUsed;
    }

    /**
     *  set linkable text to clickable
     * @param htmlBuilder
     * @param span
     */
    public static void makeLinkClickable(SpannableStringBuilder htmlBuilder, final URLSpan span)
    {
        // Start, end and flags are read before the span is removed, since they can no longer be
        // looked up afterwards.
        int start = htmlBuilder.getSpanStart(span);
        int end = htmlBuilder.getSpanEnd(span);
        int flags = htmlBuilder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // Only a BaseActivity context opens the web view; any other context just logs a
                // warning and the click does nothing.
                if (view.getContext() instanceof BaseActivity) {
                    WebviewFragment.startNewWebview((BaseActivity)view.getContext(),span.getURL());

                }else
                    QiyiLog.w(TAG,"not instanceof BaseActivity");
            }
        };
        // The clickable span takes the URL span's exact range and flags, and the original is then
        // removed so only the new handler responds to clicks on that text.
        htmlBuilder.setSpan(clickable, start, end, flags);
        htmlBuilder.removeSpan(span);
    }

    /**
     * set html string and span to clickable text
     * @param html
     * @return
     */
    public static SpannableStringBuilder htmlToSpannableStringBuilder(String html){

        Spanned fromHtml = Html.fromHtml(html);

        SpannableStringBuilder ssb = new SpannableStringBuilder(fromHtml);

        // getSpans returns an array, so replacing spans inside the loop does not disturb the
        // iteration.
        for (URLSpan span : ssb.getSpans(0, fromHtml.length(),URLSpan.class))
        {
            makeLinkClickable(ssb, span);

        }
        return ssb;
    }


    /**
     * 封装了Url,key,value的对应关系 e.g. key1=value1&key2=value2
     * @param s
     * @return
     */
    public static Map<String, String> parseQuery(String s) {
        // Splits on & and then on =, keeping only pairs with exactly two parts and a non-empty
        // key, without URL-decoding. For "a=1&b=&c=2=3&a=4" the result is {a=4}: b= loses its
        // empty trailing part in split, c=2=3 has three parts, and the later a overwrites the
        // earlier one. A null, empty or "null" input gives an empty map.
        Map<String, String> result = new HashMap<>();

        if (!isEmpty(s)) {
            String params[] = s.split("&");
            if (params != null) {
                for (String param : params) {
                    String keyValue[] = param.split("=");
                    if (keyValue != null && keyValue.length == 2 && !isEmpty(keyValue[0])) {
                        result.put(keyValue[0], keyValue[1]);
                    }
                }
            }
        }

        return result;
    }

    /**
     * 获取name后缀
     * @param name
     * @return
     */
    public static String getSuffix(String name){
        // Takes the text after the last dot: "a.tar.gz" gives "gz", "name." gives an empty string,
        // and null or a name without a dot also gives an empty string.
        String suffix = "";
        if (name != null){

            int pos = name.lastIndexOf('.');
            if (pos >= 0){
                suffix = name.substring(pos + 1,name.length());
            }
        }
        return suffix;
    }

    /**
     * 判断的目标字符串是否存在于原string以某个分隔符区分的子串中
     * e.g. originString，分隔符，targetString
     * @param originStr
     * @param separator
     * @param matcher
     * @return
     */
    public static boolean isStringSubnodeExist(String originStr, final String separator, String matcher){
        boolean existed = false;
        // split treats the separator as a regular expression and drops trailing empty pieces, so
        // separators like "|" or "." need escaping. For example, "a,b,c" with "," and "b" returns
        // true. A null originStr throws NullPointerException.
        String[] strArr = originStr.split(separator);
        if (strArr != null) {

            for (String str : strArr) {
                if (str.equals(matcher)){
                   existed =  true;
                    break;
                }
            }
        }

        return existed;
    }

    /**
     * 去掉string里以某个分隔符分开的子串
     * @param originStr
     * @param separator
     * @param matcher
     * @return
     */
    public static String reduceStringSubnode(String originStr, final String separator, String matcher){
        // Removes every piece equal to matcher and rejoins the rest. The separator acts as a regex
        // for split but is appended literally, so the two agree only for plain separators.
        // Example: "a,b,,a" with "," and "a" splits to a, b, empty, a and returns "b,", keeping
        // the empty piece.
        StringBuilder sb = new StringBuilder();
        String[] strArr = originStr.split(separator);

        boolean isFirst = true;
        for (int i = 0; i < strArr.length; i++) {
            String str = strArr[i];
            if (str != null && !str.contentEquals(matcher)) {
                if (isFirst){
                    isFirst = false;
                    sb.append(str);
                }else{

                    sb.append(separator);
                    sb.append(str);

                }
            }
        }

        return sb.toString();
    }

    /**
     *
     * 去掉string里以某个分隔符分开的子串
     * @param originStr
     * @param separator
     * @param removeStrList
     * @return
     */
    public static String reduceStringSubnode(String originStr, final String separator, List<String> removeStrList){
        // A null list returns the input unchanged; an empty list still re-splits and rejoins,
        // which drops trailing empty pieces.
        if (removeStrList == null){
            return originStr;
        }
        StringBuilder sb = new StringBuilder();
        // A set gives constant-time lookups per piece, and duplicates in the list make no
        // difference.
        final Set<String> removeStrSet = new HashSet<String>(removeStrList);

        String[] strArr = originStr.split(separator);
        boolean isFirst = true;
        for (int i = 0; i < strArr.length; i++) {
            String str = strArr[i];
            if (str != null && !removeStrSet.contains(str)) {
                if (isFirst){
                    isFirst = false;
                    sb.append(str);
                }else{

                    sb.append(separator);
                    sb.append(str);
                }
            }
        }

        return sb.toString();
    }

    public static String getDirName(String path) {
        // Returns the second-to-last "/" segment: "/sdcard/DCIM/a.jpg" gives "DCIM". A path with
        // fewer than two segments throws ArrayIndexOutOfBoundsException.
        String[] fileArr = path.split("/");
        return fileArr[fileArr.length - 2];
    }

    /**
     * returns the part after the last file separator, or null if there is none
     * @param path
     * @return
     */
    public static String getFileName(String path){
        if (path == null)
            return null;
        // Uses the platform File.separator: "/a/b.txt" gives "b.txt", a trailing separator gives
        // an empty string, and a path with no separator gives null.
        int pos = path.lastIndexOf(File.separator);
        String interFileName = null;
        if (pos >= 0 && pos < path.length())
            interFileName = path.substring(pos + 1,path.length());
        return interFileName;
    }

}
