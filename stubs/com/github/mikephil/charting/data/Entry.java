// Stand-in for the chart library's Entry: one value of a data set, its x index and attached data.
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;
    private final Object data;

    public Entry(float val, int xIndex, Object data) {
        this.val = val;
        this.xIndex = xIndex;
        this.data = data;
    }

    public float getVal() {
        return val;
    }

    public Object getData() {
        return data;
    }
}
