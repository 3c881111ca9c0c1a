/*
 * Declares an empty public class with no fields or methods.
 */
package com.telvovia.simpleblast.Adapters;

public class SendBlastAdapter {
}
