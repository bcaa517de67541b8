// Stand-in for the chart library's PieChart: a view drawing its PieData as slices around a hole.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private String description = "";
    private boolean usePercentValues;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;

    /**
     * Only this two-argument constructor exists here; the library's PieChart also has one taking
     * just a Context.
     */
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Radius of the half-transparent ring around the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Radius of the hole, in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - 40 * density;
        // With no data the stub draws nothing, where the library draws its no-data text in the
        // chart's place.
        if (data == null || radius <= 0) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float sum = set.getYValueSum();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        textPaint.setTextSize(data.getValueTextSize() * density);

        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / sum * 360f;
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            angle += sweep;
        }
        slicePaint.setColor(Color.argb(100, 255, 255, 255));
        canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, slicePaint);
        slicePaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * holeRadius / 100f, slicePaint);

        angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float sweep = entry.getVal() / sum * 360f;
            double middle = Math.toRadians(angle + sweep / 2f);
            float value = usePercentValues ? entry.getVal() / sum * 100f : entry.getVal();
            // Without a formatter the value is printed with String.valueOf, e.g. 40.0, where the
            // library uses its default value formatter.
            String text = data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
            float at = radius * (set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE ? 1.15f : 0.8f);
            textPaint.setColor(data.getValueTextColor());
            canvas.drawText(text, cx + at * (float) Math.cos(middle), cy + at * (float) Math.sin(middle), textPaint);
            at = radius * (set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE ? 1.15f : 0.8f);
            canvas.drawText(data.getXVals().get(i), cx + at * (float) Math.cos(middle),
                    cy + at * (float) Math.sin(middle) + textPaint.getTextSize(), textPaint);
            angle += sweep;
        }

        textPaint.setColor(Color.DKGRAY);
        if (legend.isEnabled()) {
            for (int i = 0; i < entries.size(); i++) {
                slicePaint.setColor(set.getColor(i));
                float y = getHeight() - (entries.size() - i) * textPaint.getTextSize() * 1.5f;
                canvas.drawRect(8 * density, y - textPaint.getTextSize(), 8 * density + textPaint.getTextSize(), y, slicePaint);
                canvas.drawText(data.getXVals().get(i), 16 * density + textPaint.getTextSize() + textPaint.measureText(data.getXVals().get(i)) / 2f, y, textPaint);
            }
        }
        canvas.drawText(description, getWidth() - textPaint.measureText(description) / 2f - 8 * density, getHeight() - 8 * density, textPaint);
    }
}
