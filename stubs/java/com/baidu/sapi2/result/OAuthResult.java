/* Plain stand-in for the Baidu SAPI SDK (not served): no Baidu account service is reachable, so the login page shows its no-network view and no session exists. */
package com.baidu.sapi2.result;

public class OAuthResult {
    public int resultCode;
    public String resultMsg;
    public String accessToken;
    public long expiresIn;
}
