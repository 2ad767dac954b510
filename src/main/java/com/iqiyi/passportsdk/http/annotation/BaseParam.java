/*
 * Method marker kept at run time, so its int code can be read by reflection while the app runs.
 */
package com.iqiyi.passportsdk.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口方法的注解，由 ApiProxyFactory 读取：1 = 加安全参数, 2 = 手机号登录的加密参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BaseParam {
    int value();
}
