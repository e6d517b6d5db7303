/*
 * Plain data holder for two lists of RecommendationCategoryItem, subjects and categories.
 */
package com.nortator.academe.activity.information;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class RecommendationCategory {
    public List<RecommendationCategoryItem> subjects, categories;
}
