/*
 * Holds a drawable with its reverse, plus a ring of such pairs that AddColors fills and that
 * getLeft and getRight step through from one shared cursor, wrapping at either end.
 */
package com.ixradex.shakerflashlight.utils;

import android.graphics.drawable.Drawable;

import java.util.LinkedList;
import java.util.List;

public class ColorList {
	private Drawable localColor;
	private Drawable localColorReverse;
	private int current = 0;
	private List<ColorList> lista = new LinkedList<ColorList>();
	
	public ColorList() {
		
	}
	
	public ColorList(Drawable color, Drawable reverse) {
		this.localColor = color;
		this.localColorReverse = reverse;
	}
	
	public ColorList AddColors(Drawable... colors) {
		// The first half of the arguments are colors and the second half their reverses in the
		// same order, so a, b, c, d gives pairs (a, c) and (b, d); an odd last argument is
		// dropped.
		final int half = colors.length / 2;
		
		for(int i=0; i<half; i++) {
			final Drawable color = colors[i];
			
			//ADD THE REVERSE
			final Drawable reverse = colors[i+half];
			final ColorList newColor = new ColorList(color, reverse);
			lista.add(newColor);
		}
		return this;
	}
	
	public Drawable getColor() {
		return this.localColor;
	}
	
	public Drawable getReverse() {
		return this.localColorReverse;
	}
	
	public void setColor(Drawable color) {
		this.localColor = color;
	}
	
	/**
	 * The list needs at least one pair before stepping.
	 */
	public ColorList getLeft() {
		if(this.current == 0) {
			this.current = this.lista.size()-1;
		} else {
			this.current -= 1;
		}
		return this.lista.get(this.current);
	}
	
	public ColorList getRight() {
		if(this.current == this.lista.size()-1) {
			this.current = 0;
		} else {
			this.current += 1;
		}
		return this.lista.get(this.current);
	}
	
	public int getCurrent() {
		return current;
	}
}
