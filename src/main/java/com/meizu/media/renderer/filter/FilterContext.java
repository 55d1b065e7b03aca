/*
 * Keeps a lazily created singleton ring of ten textures, each a quarter of the given width and
 * height, handed out in turn. getCurrentTexture returns the next slot and shifts the history of
 * earlier indices, and getLastTexture reads the oldest of them. The history starts negative, so
 * getLastTexture is null until three textures have been handed out; after the third it returns
 * slot 0, handed out two calls before the latest.
 */
package com.meizu.media.renderer.filter;

import com.meizu.media.renderer.gles.GLTexture;

import java.util.ArrayList;

public class FilterContext {
	private static FilterContext instance = null;
	private ArrayList<GLTexture> textures = new ArrayList<GLTexture>();
	private int currentIndex = -1;
	private int previousIndex = -1;
	private int olderIndex = -2;
	private int oldestIndex = -3;

	private FilterContext() {

	}

	public static FilterContext getInstance() {
		if (instance == null) {
			instance = new FilterContext();
		}
		return instance;
	}

	public void initTextures(int width, int height) {
		// Textures are created only when the list is empty, so a later call with another size
		// keeps the old textures and only resets the indices.
		if(textures.size()==0){
			int count = 10;
			for (int i = 0; i < count; i++) {
				// Integer division: 1280x720 gives 320x180.
				textures.add(GLTexture.createTexture(width / 4, height / 4));
			}
		}
		currentIndex = 0;
		previousIndex = -1;
		olderIndex = -2;
		oldestIndex = -3;
	}

	public GLTexture getCurrentTexture() {
		if (currentIndex >= 0 && currentIndex < textures.size()) {
			GLTexture tex = textures.get(currentIndex);
			oldestIndex = olderIndex;
			olderIndex = previousIndex;
			previousIndex = currentIndex;
			// Wraps from slot 9 back to 0.
			currentIndex = (currentIndex + 1) % textures.size();
			return tex;
		}
		return null;
	}

	public GLTexture getLastTexture() {
		if (oldestIndex >= 0 && oldestIndex < textures.size()) {
			return textures.get(oldestIndex);
		}
		return null;
	}

	public void releaseTextures() {
		for (int i = 0; i < textures.size(); i++) {
			textures.get(i).recyle();
		}
		textures.clear();
		// With the list now empty, getCurrentTexture returns null until initTextures fills it
		// again.
		currentIndex = 0;
		previousIndex = -1;
		olderIndex = -2;
		oldestIndex = -3;
	}
}
