/*
 * Turns the JSON reply to a scan login into a ScannedTerminal, which ScanOpt.doOptLogin then
 * inspects by its code field. Device fields are filled from the nested data object only for code
 * A00000, and msg is read from the top level only for P00908. Any other code yields a terminal
 * that holds just the code.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.http.AbsParser;

import org.json.JSONObject;

public class ScannerParser extends AbsParser<ScannerParser.ScannedTerminal> {
    @Override
    public ScannedTerminal parse(JSONObject obj) {
        try {
            String code = readString(obj, "code");
            ScannedTerminal terminal = new ScannedTerminal();
            terminal.code = code;
            if ("A00000".equals(code)) {
                JSONObject jsonObject = readObj(obj, "data");
                // A missing data object still returns the terminal with only its code set, leaving
                // device_id null.
                if (null == jsonObject) {
                    return terminal;
                } else {
                    terminal.agent_group = readInt(jsonObject, "agent_group");
                    terminal.device_name = readString(jsonObject, "device_name");
                    terminal.device_id = readString(jsonObject, "device_id");
                    terminal.codeType = readInt(jsonObject,"Code_type");
                    terminal.agent_type = readInt(jsonObject,"agent_type");
                    terminal.city = readString(jsonObject, "city");
                }
            } else if ("P00908".equals(code)) {
                terminal.msg = readString(obj, "msg");
            }
            return terminal;
        } catch (Exception e) {
        }
        // Reached only when reading throws; the null result makes doOptLogin report a failure.
        return null;
    }

    public class ScannedTerminal {
        String code;
        int codeType;
        public String device_name;
        String device_id;
        public int agent_group;
        public int agent_type;
        public String city;

        String msg;
    }
}
