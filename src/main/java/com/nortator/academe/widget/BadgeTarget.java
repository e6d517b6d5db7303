/*
 * Contract for a view that can be marked or unmarked with a badge flag.
 */
package com.nortator.academe.widget;

public interface BadgeTarget {
  void setBadgeTag(boolean tag);

  int getBadgeViewId();
}
