/*
 * Registers the Parse class Support; it has no typed accessors.
 */
package com.weltatra.app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Support")
public class Support extends ParseObject {
}
