/* Stand-in for ActiveAndroid (not served): the base of a table row; the app keeps its rows only in memory. */
package com.activeandroid;

/**
 * Has no members in this stub, unlike ActiveAndroid's Model, whose save and delete write rows to
 * SQLite.
 */
public abstract class Model {
}
