/*
 * Stand-in for the old com.jjoe64.graphview API (see GraphView): the style that
 * GraphView.getGraphViewStyle returns, holding the width kept for the vertical labels.
 */
package com.jjoe64.graphview;

public class GraphViewStyle {

	private int verticalLabelsWidth;

	public int getVerticalLabelsWidth() {
		return verticalLabelsWidth;
	}

	public void setVerticalLabelsWidth(int verticalLabelsWidth) {
		this.verticalLabelsWidth = verticalLabelsWidth;
	}
}
