/*
 * Stand-in for the old com.jjoe64.graphview API (see GraphView): a named series of points drawn
 * in one colour and thickness.
 */
package com.jjoe64.graphview;

public class GraphViewSeries {

	public static class GraphViewSeriesStyle {
		final int color;
		final int thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	final GraphViewSeriesStyle style;
	final GraphView.GraphViewData[] values;

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
		this.style = style;
		this.values = values;
	}
}
