/*
 * Lets callers choose the IP used to reach a host name.
 */
package org.velreren.net.httpengine;

/**
 * 自定义域名解析：返回域名要连的IP，返回null时用系统解析
 */
public interface IDnsPolicy {

    String getIpAddressByHostName(String hostName);
}
