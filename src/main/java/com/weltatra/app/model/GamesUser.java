/*
 * Registers the Parse class GamesUser; it has no typed accessors.
 */
package com.weltatra.app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("GamesUser")
public class GamesUser extends ParseObject {
}
