/*
 * Registers route URIs to account activity classes and code keys to a module name, filling maps
 * that the caller passes in and owns. Both methods only add entries; a key already in the map has
 * its value replaced, as Map.put does.
 */
package org.velreren.video.router;

import android.app.Activity;

import java.util.Map;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.router.router.IRouterTableInitializer;

public class RouterTableInitializerQYPassportUI implements IRouterTableInitializer {

    /**
     * Two routes share the same prefix, but they are separate keys, so each URI maps to its own
     * activity class.
     */
    public void initRouterTable(Map<String, Class<? extends Activity>> routerTable) {
        routerTable.put("iqiyi://router/passport/lite", LiteAccountActivity.class);
        routerTable.put("iqiyi://router/passport", PhoneAccountActivity.class);
    }

    /**
     * Thirteen string keys all map to the same value "passport", so they differ only in which key
     * a caller looks up.
     */
    public void initMappingTable(Map<String, String> mappingTable) {
        mappingTable.put("103_101", "passport");
        mappingTable.put("103_115", "passport");
        mappingTable.put("103_121", "passport");
        mappingTable.put("103_126", "passport");
        mappingTable.put("103_125", "passport");
        mappingTable.put("100_408", "passport");
        mappingTable.put("100_409", "passport");
        mappingTable.put("103_132", "passport");
        mappingTable.put("103_133", "passport");
        mappingTable.put("103_145", "passport");
        mappingTable.put("103_134", "passport");
        mappingTable.put("103_158", "passport");
        mappingTable.put("103_159", "passport");
    }
}
