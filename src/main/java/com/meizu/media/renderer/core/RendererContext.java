/*
 * Holds the camera preview texture id, its SurfaceTexture and the preview size as plain fields;
 * RendererCoreHandler fills the texture pair when it creates the camera texture, and unset values
 * stay zero or null.
 */
package com.meizu.media.renderer.core;

import android.graphics.SurfaceTexture;

public class RendererContext {
	private int cameraPreviewTextureId;
	private SurfaceTexture cameraPreviewTexture;
	private int cameraPreviewWidth;
	private int cameraPreviewHeight;
	
	/**
	 * The id and the SurfaceTexture are set in one call so they always describe the same texture.
	 */
	public void setCameraPreviewTexture(int tid,SurfaceTexture surfaceTexture){
		cameraPreviewTextureId = tid;
		cameraPreviewTexture = surfaceTexture;
	}
	
	public int getCameraPreviewTextureID(){
		return cameraPreviewTextureId;
	}
	
	public SurfaceTexture getCameraPreviewTexture(){
		return cameraPreviewTexture;
	}
	
	public void setCameraPreviewSize(int width, int height){
		cameraPreviewWidth = width;
		cameraPreviewHeight = height;
	}
	
	public int getCameraPreviewWidth(){
		return cameraPreviewWidth;
	}
	
	public int getCameraPreviewHeight(){
		return cameraPreviewHeight;
	}
}
