/*
 * A runtime annotation that carries one int per API interface method, read by reflection. The
 * interfaces here set it to 0 or 1.
 */
package com.iqiyi.passportsdk.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口方法的注解，由 ApiProxyFactory 读取：0 = GET, 1 = POST
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Method {
    int value();
}
