/*
 * Declares an empty class in the trans package with no fields or methods.
 */
package com.melrolix.hd.tools.uitl.trans;

public class Html2Image {
}
