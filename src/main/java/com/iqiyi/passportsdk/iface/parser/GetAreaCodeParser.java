/*
 * Turns an area-code reply into a flat list of Region entries, one per region name, each paired
 * with the JSON key it was listed under. Only a reply whose code is "A00000" is read; for any
 * other code the method returns null, and it also returns null when data is absent.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.http.AbsParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GetAreaCodeParser extends AbsParser<List<Region>> {

    @Override
    public List<Region> parse(JSONObject jsonData) {
        List<Region> list = null;

        String code = readString(jsonData, "code");
        if (code.equals("A00000")) {
            JSONObject data = readObj(jsonData, "data");
            if (data == null) {
                return null;
            }

            list = new ArrayList<>();
            String names[];
            String actualValue;
            String startKey;
            Iterator<String> iterator = data.keys();
            while (iterator.hasNext()) {
                startKey = iterator.next();
                actualValue = readString(data, startKey);
                // 一个区号下可能有多个以"/"分隔的地区名
                if (actualValue.indexOf("/") > 0) {
                    names = actualValue.split("/");
                    for (String name : names) {
                        list.add(new Region(name, startKey));
                    }
                } else {
                    list.add(new Region(actualValue, startKey));
                }
            }
        }
        return list;
    }
}
