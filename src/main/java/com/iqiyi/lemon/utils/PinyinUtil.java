/*
 * Converts Chinese characters to pinyin using a table that a static initializer loads once from a
 * raw resource. The table is indexed by a character's offset from 0x4E00, and each row lists that
 * character's readings. A second array joins each row's readings into one string. toPinyin maps
 * each character to that joined string, while toPinyin2 expands every combination of readings into
 * full spellings and initials. The character 0x3007 maps to "ling2", and any other character
 * passes through unchanged.
 */
package com.iqiyi.lemon.utils;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PinyinUtil {
    /**
     * Row i lists the readings of character 0x4E00 + i. The row count comes from the resource,
     * which is why every lookup checks bounds.
     */
    private static String[][] pinyinMap;
    private static String[] pinyinMapFull;

    /**
     * Inclusive bounds of the range looked up in the table.
     */
    private static final char PINYIN_MIN = 0X4E00;
    private static final char PINYIN_MAX = 0X9FA5;

    private static final char CHAR_3007 = 0X3007;
    private static final String PINYIN_3007 = "ling2";

    static {
        try {
            DataInputStream dis = new DataInputStream(LemonApplication.getInstance().getResources().openRawResource(R.raw.pinyin));
            // Resource layout: a short row count, then for each row a byte count of readings
            // followed by that many strings in DataOutput.writeUTF form.
            short len = dis.readShort();
            pinyinMap = new String[len][];
            for (int i = 0; i < len; i++) {
                byte lena = dis.readByte();
                pinyinMap[i] = new String[lena];
                for (int j = 0; j < lena; j++) {
                    pinyinMap[i][j] = dis.readUTF();
                }
            }
            dis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs in finally, so the joined array is derived from whatever map was allocated. If
            // loading failed before the map existed, both arrays stay null and every lookup
            // returns the character unchanged.
            if (null != pinyinMap) {
                pinyinMapFull = new String[pinyinMap.length];
                for (int i = 0; i < pinyinMap.length; i++) {
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < pinyinMap[i].length; j++) {
                        sb.append(pinyinMap[i][j]);
                    }
                    // Joins the readings with no separator, so readings "x" and "y" become "xy".
                    pinyinMapFull[i] = sb.toString();
                }
            } else {
                pinyinMapFull = null;
            }
        }
    }

    private PinyinUtil() {
    }

    /**
     * Returns null or "" unchanged; otherwise it concatenates each character's result, so a
     * character with several readings contributes all of them back to back.
     */
    public static String toPinyin(String hanzi) {
        if (hanzi == null || hanzi.length() == 0) {
            return hanzi;
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hanzi.length(); i++) {
            sb.append(toPinyin(hanzi.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * Builds full spellings in list and initials in list2, then returns both in one list, full
     * spellings first. Two characters with 2 and 3 readings give 6 entries in each list, 12 in
     * total. Empty input gives an empty list.
     */
    public static List<? extends CharSequence> toPinyin2(String hanzi) {
        if (hanzi == null || hanzi.length() == 0) {
            return Collections.emptyList();
        }
        List<StringBuilder> list = new ArrayList<StringBuilder>();
        List<StringBuilder> tmpList = new ArrayList<StringBuilder>();
        list.add(new StringBuilder());

        List<StringBuilder> list2 = new ArrayList<StringBuilder>();
        List<StringBuilder> tmpList2 = new ArrayList<StringBuilder>();
        list2.add(new StringBuilder());

        for (int i = 0; i < hanzi.length(); i++) {
            int cin = hanzi.charAt(i);
            if (cin >= PINYIN_MIN && cin <= PINYIN_MAX) {
                cin -= PINYIN_MIN;
                if (null != pinyinMap && cin >= 0 && cin < pinyinMap.length) {
                    String[] pinyins = pinyinMap[cin];
                    tmpList.clear();
                    for (StringBuilder sb : list) {
                        // Each builder is copied once for every reading except the last, and the
                        // original takes the last reading, so n builders and k readings become
                        // n*k.
                        for (int j = 0; j < pinyins.length - 1; j++) {
                            tmpList.add(new StringBuilder(sb).append(pinyins[j]));
                        }
                        sb.append(pinyins[pinyins.length - 1]);
                    }
                    // Added after the loop so the new copies are not extended a second time by
                    // this same character.
                    list.addAll(tmpList);

                    tmpList2.clear();
                    for (StringBuilder sb2 : list2) {
                        for (int j = 0; j < pinyins.length - 1; j++) {
                            // Initials take only the first letter of each reading.
                            tmpList2.add(new StringBuilder(sb2).append(pinyins[j].charAt(0)));
                        }
                        sb2.append(pinyins[pinyins.length - 1].charAt(0));
                    }
                    list2.addAll(tmpList2);
                }
            } else if (cin == CHAR_3007) {
                for (StringBuilder sb : list) {
                    sb.append(PINYIN_3007);
                }
                for (StringBuilder sb : list2) {
                    sb.append(PINYIN_3007);
                }
            } else {
                for (StringBuilder sb : list) {
                    sb.append((char) cin);
                }
                for (StringBuilder sb2 : list2) {
                    sb2.append((char) cin);
                }
            }
        }
        list.addAll(list2);
        return list;
    }

    /**
     * A table hit returns all readings joined together; 0x3007 gives "ling2"; anything else,
     * including a character outside the table, comes back as itself.
     */
    public static String toPinyin(char c) {
        if (c >= PINYIN_MIN && c <= PINYIN_MAX) {
            int pos = c - PINYIN_MIN;
            if (pinyinMapFull != null && pos >= 0 && pos < pinyinMapFull.length) {
                return pinyinMapFull[pos];
            }
        }
        if (c == CHAR_3007) {
            return PINYIN_3007;
        }
        return String.valueOf(c);
    }

    /**
     * A range test only; it does not check whether the table has a row for the character.
     */
    public static boolean isChinese(char c) {
        return ((c >= PINYIN_MIN && c <= PINYIN_MAX) || c == CHAR_3007);
    }
}
