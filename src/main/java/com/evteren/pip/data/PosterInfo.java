/*
 * Pairs a program name with its poster bitmap; the class has no setters, so both are set only
 * through the constructor.
 */
package com.evteren.pip.data;

import android.graphics.Bitmap;

public class PosterInfo{
    private String mProgramName;
    private Bitmap mPosterPic;

    public PosterInfo(String name, Bitmap pic) {
        mProgramName = name;
        mPosterPic = pic;
    }
    public String getProgramName() {
        return mProgramName;
    }
    public Bitmap getPosterPic() {
        return mPosterPic;
    }
}
