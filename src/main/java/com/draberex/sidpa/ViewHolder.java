/*
 * Declares an empty public class with no fields or methods.
 */
package com.draberex.sidpa;

public class ViewHolder {}
