/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.zalbezo.needs.app.bean;

public class GetIteminfo {
}
