/*
 * Interface with a single check reporting whether an implementing object is valid.
 */
package com.nortator.academe.activity.character;

public interface Checkable {
    boolean isValid();
}
