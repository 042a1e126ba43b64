/*
 * Declares an empty public class with no fields or methods.
 */
package com.auto.utils;

public class Snippet {
}
