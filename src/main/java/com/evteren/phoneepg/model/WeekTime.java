/*
 * Holds a weekday number and a time as strings; getWeek turns the number into a localized day name
 * taken from string resources.
 */
package com.evteren.phoneepg.model;

import android.content.Context;

import com.evteren.phoneepg.R;

public class WeekTime {

    private String week;

    private String time;

    /**
     * week must hold an integer string: null or text such as "Mon" makes parseInt throw
     * NumberFormatException. Numbers outside 1 to 7, such as "0" or "8", match no case and come
     * back as the raw string.
     */
    public String getWeek(Context context) {
        String name = week;
        switch (Integer.parseInt(week)) {
        case 1:
            name = context.getString(R.string.week1);
            break;
        case 2:
            name = context.getString(R.string.week2);
            break;
        case 3:
            name = context.getString(R.string.week3);
            break;
        case 4:
            name = context.getString(R.string.week4);
            break;
        case 5:
            name = context.getString(R.string.week5);
            break;
        case 6:
            name = context.getString(R.string.week6);
            break;
        case 7:
            name = context.getString(R.string.week7);
            break;
        }
        return name;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
