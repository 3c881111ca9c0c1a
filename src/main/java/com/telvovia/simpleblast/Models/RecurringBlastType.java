/*
 * Integer codes 0, 1 and 2 naming how often a recurring blast repeats.
 */
package com.telvovia.simpleblast.Models;

/**
 * Types of recurring blasts
 */
public class RecurringBlastType {

    public static final int Daily = 0;

    public static final int Weekly = 1;

    public static final int Monthly = 2;
}
