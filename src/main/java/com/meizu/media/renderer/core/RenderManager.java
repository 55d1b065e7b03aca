/*
 * Keeps one lazily created, process-wide manager that owns a shared RendererContext and a list of
 * observers, and calls each observer's update() in the order they were added when
 * notifyAllObservers runs.
 */
package com.meizu.media.renderer.core;

import java.util.ArrayList;
import java.util.Iterator;

public class RenderManager {
	private static RenderManager instance=null;
	private RendererContext rendererContext;
	private ArrayList<IRenderObserver> observers;
	
	private RenderManager() {
		rendererContext = new RendererContext();
		observers = new ArrayList<IRenderObserver>();
	}
	
	public static synchronized RenderManager getInstance(){
		if(instance==null){
			instance = new RenderManager();
		}
		return instance;
	}
	
	/**
	 * Null is ignored, and the same observer can be added twice, in which case it is called twice
	 * per notification.
	 */
	public synchronized void addObserver(IRenderObserver observer){
		if(observer!=null){
			observers.add(observer);
		}
	}
	
	public synchronized void removeObserver(IRenderObserver observer){
		if(observer!=null){
			observers.remove(observer);
		}
	}
	
	public synchronized void clear(){
		observers.clear();
	}
	
	/**
	 * Observers must not add or remove observers from inside update(): the lock is reentrant, so
	 * the list would change during iteration and the iterator would throw
	 * ConcurrentModificationException.
	 */
	public synchronized void notifyAllObservers(){
		for (Iterator<IRenderObserver> iterator = observers.iterator(); iterator.hasNext();) {
			IRenderObserver observer = iterator.next();
			observer.update();
		}
	}
	
	public RendererContext getRendererContext(){
		return rendererContext;
	}
	
	public static interface IRenderObserver{
		public void update();
	}
}
