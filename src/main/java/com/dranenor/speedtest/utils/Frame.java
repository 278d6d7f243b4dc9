/*
 * A mutable integer rectangle stored as an origin and a size; its right and bottom edges are
 * computed on each call, so they follow any change to x, y, width or height. layout applies the
 * rectangle to an Android View; for example, x=10 and width=30 give left 10 and right 40.
 */
package com.dranenor.speedtest.utils;

import android.view.View;

public class Frame {
	
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	
	public Frame ( int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public int getB() {
		return y + height;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getL() {
		return x;
	}
	
	public int getR() {
		return x + width;
	}
	
	public int getT() {
		return y;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	
	public void layout(View view ) {
		// View.layout takes edges, not a size, hence the derived right and bottom.
		view.layout(getL(), getT(), getR(), getB());
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setX(int x) {
		this.x = x;
	}
	
	public void setY(int y) {
		this.y = y;
	}
	
	public String toString() {
		// Produces, for example, "x=1, y=2, width=3, height=4".
		return String.format("%s%s%s%s", 
				String.format("x=%d", x),
				String.format(", y=%d", y),
				String.format(", width=%d", width),
				String.format(", height=%d",height));
	}

}
