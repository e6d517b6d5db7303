package com.microsoft.office.officelens.photoprocess;

import android.support.annotation.Keep;

/**
 * <h1>Live edge quad</h1>
 * <p/>
 * <p>
 * This class defines the quad represents the live edge and compare to the historical quad.
 * </p>
 */

@Keep
public class LiveEdgeQuad {
    public LiveEdgeQuad()
    {
    }

    public LiveEdgeQuad(CroppingQuad q, boolean isSimilar)
    {
        this.isSimilarToLastQuad = isSimilar;
        this.quad = q;
    }

    public CroppingQuad quad;
    public boolean isSimilarToLastQuad;
    public int originHeight;
    public int originWidth;
    public int targetHeight;
    public int targetWidth;

    @Override
    public String toString()
    {
        // The quad is printed only when not similar, so it may be null for a similar result but
        // not for a different one.
        return isSimilarToLastQuad ? ", similar" : quad.toString() + ", different";
    }
}
