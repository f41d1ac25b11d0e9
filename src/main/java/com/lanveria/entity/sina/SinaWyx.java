/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanveria.entity.sina;

public class SinaWyx {

}
