/*
 * Stand-in for the old com.jjoe64.graphview API (3.x), which no registry serves: written for this
 * project from VisorFichero's calls, with only the members it uses. Draws each series in its
 * colour and thickness, scaled to the manual Y bounds, with the labels as given.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends View directly in this stub, while the library's GraphView is a LinearLayout holding
 * separate child views for the plot and the vertical labels.
 */
public abstract class GraphView extends View {

	/** One point of a series. */
	public static class GraphViewData {
		final double valueX;
		final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	private final String title;
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final GraphViewStyle graphViewStyle = new GraphViewStyle();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] horizontalLabels = new String[0];
	private String[] verticalLabels = new String[0];
	private boolean manualYAxis;
	private double manualMaxY, manualMinY;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
		// Callers set getLayoutParams().height before adding the view to a layout.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void addSeries(GraphViewSeries serie) {
		series.add(serie);
		invalidate();
	}

	public void removeAllSeries() {
		series.clear();
		invalidate();
	}

	public void setHorizontalLabels(String[] labels) {
		horizontalLabels = labels;
	}

	public void setVerticalLabels(String[] labels) {
		verticalLabels = labels;
	}

	public GraphViewStyle getGraphViewStyle() {
		return graphViewStyle;
	}

	public void setManualYAxisBounds(double max, double min) {
		manualYAxis = true;
		manualMaxY = max;
		manualMinY = min;
	}

	/** Draws one series, its points already in pixels. */
	protected abstract void drawSeries(Canvas canvas, float[] x, float[] y, Paint paint);

	@Override
	protected void onDraw(Canvas canvas) {
		float textHeight = paint.getTextSize();
		float left = graphViewStyle.getVerticalLabelsWidth();
		float top = title.isEmpty() ? 0 : textHeight;
		float width = getWidth() - left;
		float height = getHeight() - top - textHeight;

		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(0);
		if (!title.isEmpty()) canvas.drawText(title, left, textHeight, paint);
		for (int i = 0; i < horizontalLabels.length; i++) {
			float x = left + (horizontalLabels.length == 1 ? 0 : width * i / (horizontalLabels.length - 1));
			canvas.drawText(horizontalLabels[i], x, getHeight(), paint);
		}
		for (int i = 0; i < verticalLabels.length; i++) {
			float y = top + textHeight + (verticalLabels.length == 1 ? 0 : (height - textHeight) * i / (verticalLabels.length - 1));
			canvas.drawText(verticalLabels[i], 0, y, paint);
		}

		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries serie : series) {
			for (GraphViewData punto : serie.values) {
				minX = Math.min(minX, punto.valueX);
				maxX = Math.max(maxX, punto.valueX);
				minY = Math.min(minY, punto.valueY);
				maxY = Math.max(maxY, punto.valueY);
			}
		}
		if (manualYAxis) {
			minY = manualMinY;
			maxY = manualMaxY;
		}
		double diffX = maxX > minX ? maxX - minX : 1;
		double diffY = maxY > minY ? maxY - minY : 1;

		canvas.save();
		canvas.clipRect(left, top, left + width, top + height);
		for (GraphViewSeries serie : series) {
			float[] x = new float[serie.values.length];
			float[] y = new float[serie.values.length];
			for (int i = 0; i < x.length; i++) {
				x[i] = (float) (left + width * (serie.values[i].valueX - minX) / diffX);
				y[i] = (float) (top + height - height * (serie.values[i].valueY - minY) / diffY);
			}
			paint.setColor(serie.style.color);
			paint.setStrokeWidth(serie.style.thickness);
			drawSeries(canvas, x, y, paint);
		}
		canvas.restore();
	}
}
