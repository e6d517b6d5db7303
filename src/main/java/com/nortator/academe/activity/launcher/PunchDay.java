/*
 * Stores one punch record as an ActiveAndroid table row. build() stamps the current time in
 * seconds into create and the calendar day in the default time zone as a yyyyMMdd string into
 * today; synced is an int flag the caller sets. Equality and hash code use only today, so two
 * records built on the same day are equal whatever their create or synced values.
 */
package com.nortator.academe.activity.launcher;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Table(name = "punch_day")
public class PunchDay extends Model {

    @Column(name = "punch_day_when") private String today = null;
    @Column(name = "punch_day_create") private long create = 0;
    @Column(name = "punch_day_sync") private int synced = 0;

    public void setToday(String today) {
        this.today = today;
    }

    public String getToday() {
        return today;
    }

    public void setCreate(long create) {
        this.create = create;
    }

    public long getCreate() {
        return create;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }

    public int getSynced() {
        return synced;
    }

    public void build(){
        long createInMs = System.currentTimeMillis();

        // Stored in whole seconds: 1700000000123 ms becomes 1700000000.
        setCreate(createInMs / 1000);

        // Locale.US keeps the digits ASCII whatever the device language is.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String day = sf.format(new Date(createInMs));
        setToday(day);
    }

    @Override public boolean equals(Object day) {
        boolean result;
        if(this == day){
            result = true;
        } else if(day instanceof PunchDay) {
            PunchDay punchDay = (PunchDay) day;
            result = TextUtils.equals(today, punchDay.today);
        } else {
            result = false;
        }
        return result;
    }

    @Override public int hashCode() {
        return today == null ? 0 : today.hashCode();
    }
}
