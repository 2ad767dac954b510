/*
 * Turns a multi-account reply into a MultiAccountResult by copying code and msg, then adding one
 * MultiAccount per object in data.accounts. The reading helpers and the CODE, MSG and DATA keys
 * come from AbsParser.
 */
package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.http.AbsParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {code, msg, data:{accounts:[{uid, name, icon, token}]}}
 */
public class MultiAccountParser extends AbsParser<MultiAccountResult> {

    @Override
    public MultiAccountResult parse(JSONObject jsonObject) {
        MultiAccountResult result = new MultiAccountResult();
        result.code = readString(jsonObject, CODE);
        result.msg = readString(jsonObject, MSG);
        JSONObject data = readObj(jsonObject, DATA);
        // A missing data or accounts value leaves result.accounts as its initial empty list, never
        // null.
        JSONArray accounts = data == null ? null : readArr(data, "accounts");
        if (accounts != null) {
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject item = readObj(accounts, i);
                // Entries for which readObj yields null are skipped, so the list can be shorter
                // than the array: three entries with one null give two accounts.
                if (item != null) {
                    MultiAccountResult.MultiAccount account = new MultiAccountResult.MultiAccount();
                    account.uid = readString(item, "uid");
                    account.name = readString(item, "name");
                    account.icon = readString(item, "icon");
                    account.token = readString(item, "token");
                    result.accounts.add(account);
                }
            }
        }
        return result;
    }
}
