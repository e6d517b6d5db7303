/*
 * Pairs a sort field and direction with a display label. The context constructor builds the label
 * by joining the localized field text with the localized direction. The one-argument form sets
 * only type, leaving the label and order null until setName is called.
 */
package com.nortator.academe.activity.launcher;

import android.content.Context;
import android.support.annotation.Keep;

import com.nortator.academe.R;

@Keep public class SortingType {

    private String order, type, name;
    private int image;

    public SortingType(Context context, String type, String order){
        this.order = order;
        this.type = type;
        // Joined with no separator: type "created" with order "desc" gives the
        // home_sorting_created text followed directly by the home_sorting_desc text.
        name = getType(context, type)+getOrder(context, order);
    }

    public SortingType(String type){
        this.type = type;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setImage(int image){
        this.image = image;
    }

    public String getText(){
        return name;
    }

    public int getImage(){
        return image;
    }

    private String getType(Context context, String type){
        // Field keys other than "puttime" and "created" are used verbatim as the label text.
        if("puttime".equals(type)){
            type = context.getString(R.string.home_sorting_puttime);
        } else if("created".equals(type)){
            type = context.getString(R.string.home_sorting_created);
        }
        return type;
    }

    public String getType(){
        return type;
    }

    private String getOrder(Context context, String order){
        if("desc".equals(order)){
            order = context.getString(R.string.home_sorting_desc);
        } else {
            order = context.getString(R.string.home_sorting_asc);
        }
        return order;
    }

    public String getOrder(){
        return order;
    }
}
