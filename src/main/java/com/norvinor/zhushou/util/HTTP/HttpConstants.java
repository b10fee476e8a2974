/*
 * Declares HttpConstants, a public class with no members.
 */
package com.norvinor.zhushou.util.HTTP;

public class HttpConstants {


}
