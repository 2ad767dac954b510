package org.velreren.video.router.router;

import android.app.Activity;

import java.util.Map;

/**
 * Fills the router table (url to activity) and the mapping table (biz id to module) of one module.
 */
public interface IRouterTableInitializer {
    void initRouterTable(Map<String, Class<? extends Activity>> routerTable);

    void initMappingTable(Map<String, String> mappingTable);
}
