/*
 * A mutable holder that serves name, colour and image to the wheel widget through its Lottery
 * interface, with a token kept beside them.
 */
package com.nortator.academe.activity.punchin;

import android.graphics.Bitmap;

import com.kf5.sdk.widget.LotterySpanView;

/**
 * One slot of the wheel: the award token it stands for, its name, colour and picture.
 */
public class LotteryItem implements LotterySpanView.Lottery {
    /**
     * Matched against the drawn award's token in LotteryAdapter.showDrawResult, which casts each
     * wheel entry to this class to read it; two slots with the same token resolve to the last one.
     */
    private String token;
    private String name;
    private int color;
    private Bitmap image;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
