/*
 * ActiveAndroid model for table recommendation_subject that persists only the id, name and
 * timestamp columns; has_subject, cate_name and cate_desc carry no Column annotation and live in
 * memory only.
 */
package com.nortator.academe.activity.information;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "recommendation_subject")
public class RecommendationCategoryItem extends Model {
    public int has_subject = 0;
    public String cate_name, cate_desc;

    @Column(name = "id")
    public int id;

    @Column(name = "name")
    public String subject_name;

    @Column(name = "timestamp")
    public long timestamp;


    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        subject_name = name;
    }

    public String getName() {
        return subject_name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Equality and hashCode rest on id alone, so two items with the same id, say 7, match in sets
     * and maps even if their names or timestamps differ.
     */
    @Override
    public boolean equals(Object o) {
        if (null == o || getClass() != o.getClass())
            return false;
        RecommendationCategoryItem other = (RecommendationCategoryItem) o;
        return (id == other.id) || (this == o);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
