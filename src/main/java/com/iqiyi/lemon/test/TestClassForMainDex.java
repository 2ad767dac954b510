/*
 * Declares an empty public class with no fields or methods.
 */
package com.iqiyi.lemon.test;

public class TestClassForMainDex {

}
