/*
 * Drives a native image filter library from Java, either drawing into a GL surface (onCreated,
 * onSizeChanged, onRender) or processing a bitmap offline (init, then process). Parameter,
 * colour-table and bitmap changes are not sent at once; they are queued as Runnables in
 * pendingTasks and run in order on the thread that next calls onRender or process, just before the
 * native draw or process call. Every public and lifecycle method is synchronized on the instance,
 * so queueing, draining and destroying don't interleave. Native calls are skipped while
 * nativeHandle equals HANDLE_INVALID, and onDestroyed releases the handle and drops queued work.
 */
package com.meizu.media.effects.renderer.render;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meizu.media.effects.R;

import java.util.Vector;

public class FiltersRender extends BaseRender{
	static {
        try {
        	System.loadLibrary("imageproc");
        } catch(UnsatisfiedLinkError e) {
        	throw e;
        }
    }
	
	public static final int GL_TEXTURE_EXTERNAL_OES = 0;
	public static final int GL_TEXTURE_EXTERNAL = 1;
	
	public static final float TEX_VERTICES[] = {
        0.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 1.0f,
        1.0f, 0.0f,
    };
	/**
	 * Sent as the mTexVertices parameter on each process call; its four (s, t) corners start at
	 * (0,0) in row order, while TEX_VERTICES starts at (0,1).
	 */
	public static final float TEX_VERTICES1[] = {
		0.0f, 0.0f,
        1.0f, 0.0f,
        0.0f, 1.0f,
        1.0f, 1.0f};
	public static final float TEX_VERTICES2[] = {	
		1.0f, 1.0f,
        1.0f, 0.0f,
        0.0f, 1.0f,
        0.0f, 0.0f};
	/**
	 * Holds the value returned by nativeOnSurfaceCreated or nativeCreate and is passed to every
	 * other native call; HANDLE_INVALID (0) means no native object exists.
	 */
	long nativeHandle = 0;
	private FilterType filterType;
	/**
	 * Zero means no texture has been given yet, and onSizeChanged then makes no native call.
	 */
	private int previewTexture =0;
	/**
	 * Passed only to nativeOnSurfaceCreated; the constructor always overwrites the default of 1.
	 */
	private int filterIndex =1;
	// Work queued for the render thread, run before the next native draw or process call
	private final Vector<Runnable> pendingTasks = new Vector<Runnable>();
	protected static final int HANDLE_INVALID = 0;

	public FiltersRender(FilterType type,int filterIndex){
		this.filterType = type;
		this.filterIndex = filterIndex;
	}


	@Override
	protected synchronized void onCreated(int width, int height,
			int inputWidth, int inputHeight) {
		// The surface sizes are not passed here; the native side receives sizes later through
		// nativeSetTexture.
		this.nativeHandle =  nativeOnSurfaceCreated(filterType.shaderName,filterIndex);
		
	}

	@Override
	protected synchronized void onSizeChanged(int width, int height,
			int outputWidth, int outputHeight) {
		// Re-sends the current texture with the inherited input and output sizes, but only once
		// both a handle and a nonzero texture exist.
		if (this.nativeHandle != HANDLE_INVALID) {
			if (this.previewTexture != 0) {
				nativeSetTexture(nativeHandle, previewTexture, mInputWidth, mInputHeight,mOutputWidth, mOutputHeight);
			}
		}
		
	}

	@Override
	public synchronized void setPreviewTexture(int previewTexture,float []mViewMatrix) {
		// The native call is made only when the texture id changes and a native handle exists.
		if (this.previewTexture!=previewTexture){
			// Stored even without a handle, so onSizeChanged can hand it to the native side once
			// one exists.
			this.previewTexture = previewTexture;
			if (this.nativeHandle != HANDLE_INVALID) {
				nativeSetTexture(nativeHandle, this.previewTexture, mInputWidth, mInputHeight,mOutputWidth, mOutputHeight);
			}
		}
	}

	@Override
	protected synchronized void onRender() {
		// Without a handle, queued tasks stay queued for a later frame; with one, they run before
		// drawing, so parameter changes take effect in this frame.
		if (this.nativeHandle != HANDLE_INVALID) {
			while (pendingTasks != null && !pendingTasks.isEmpty()) {
				// Taking from index 0 runs tasks in the order they were queued.
				Runnable runnable = pendingTasks.remove(0);
				if (runnable != null) {
					runnable.run();
				}
			}
			nativeOnDrawFrame(nativeHandle);
		}

	}
	
	/**
	 * Apart from the two creators, each native method takes the handle that one of them returned.
	 */
	private native long nativeOnSurfaceCreated(String shaderName, int filterIndex);
	private native void nativeOnDrawFrame(long nativeHandle);
	private native void nativeProcess(long nativeHandle,Bitmap inputBitmap);
	private native void nativeSetTexture(long nativeHandle, int texture, int mInputWidth, int mInputHeight,int mOutputWidth, int mOutputHeight);
	private native void nativeOnSurfaceDestroyed(long nativeHandle);
	private native long nativeCreate(String shaderName); 
	final native void nativeSetParametersBitmap(long nativeHandle, String name, Bitmap param);
	final native void nativeSetBitmap(long nativeHandle, Bitmap param, int mInputWidth, int mInputHeight);
	final native void nativeSetParametersInteger(long nativeHandle, String name, int param);
	final native void nativeSetParametersIntegerArray(long nativeHandle, String name, int[] param);
	final native void nativeSetParametersFloat(long nativeHandle, String name, float param);
	final native void nativeSetParametersFloatArray(long nativeHandle, String name, float[] param);
	final native void nativeSetParametersDouble(long nativeHandle, String name, double param);
	final native void nativeSetParametersDoubleArray(long nativeHandle, String name, double[] param);
	final native void nativeSetParametersLong(long nativeHandle, String name, long param);
	final native void nativeSetParametersBoolean(long nativeHandle, String name, boolean param);
	final native void nativeSetParametersBooleanArray(long nativeHandle, String name, boolean[] param);
	/**
	 * Returns the type code that setParameters switches on, from 1 (boolean) to 10 (Bitmap).
	 */
	final native int nativeGetParameterType(long nativeHandle, String name);
	
	/**
	 * Decoding happens at once on the caller's thread; only the upload is deferred. inScaled false
	 * keeps the table at its stored pixel size instead of scaling it for screen density, and if
	 * decoding returns null nothing is queued.
	 */
	public synchronized void setFilterColorTabel(Resources resources,FilterColorTableType filterColorTableType) {
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
		Bitmap filterBitmap = BitmapFactory.decodeResource(resources,filterColorTableType.getResource(),options);
		if (filterBitmap !=null) {
			pendingTasks.add(new Runnable(){
				final Bitmap bitmap = filterBitmap;
				@Override
				public void run() {
					// The bitmap is recycled right after the native call, so nothing else can draw
					// from it afterwards.
					nativeSetParametersBitmap(nativeHandle,"mFilterBitmap",bitmap);
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			});
		}
	}
	/**
	 * A null bitmap is ignored. When the task runs, all four inherited sizes take the bitmap's
	 * size, e.g. a 1920x1080 bitmap sets input and output to 1920 by 1080; they change only then,
	 * at the next onRender or process, not when this method returns.
	 */
	public synchronized void SetBitmap(Bitmap bitmap) {
		if (bitmap !=null) {
			pendingTasks.add(new Runnable(){
				final Bitmap btimap = bitmap;
				@Override
				public void run() {
					int inputWidth = btimap.getWidth();
					int inputHeight = btimap.getHeight();
					nativeSetBitmap(nativeHandle, btimap, inputWidth, inputHeight);
					mInputWidth = inputWidth;
					mInputHeight = inputHeight;
					mOutputWidth = inputWidth;
					mOutputHeight = inputHeight;
				}
			});
		}
	}
	/**
	 * The native side decides the type when the task runs, so the value must already be the
	 * matching boxed type or primitive array. For example, with mStrength reported as type 5,
	 * passing 0.5f calls nativeSetParametersFloat, but passing 0.5 (a Double) throws
	 * ClassCastException, which is caught and printed, and the value is dropped. Null or empty
	 * names and codes outside 1 to 10 do nothing.
	 */
	public synchronized void setParameters(String name,Object objb){
		pendingTasks.add(new Runnable(){
			final String paramName = name;
			final Object param = objb;
			@Override
			public void run() {
				try{
					if (!TextUtils.isEmpty(paramName)) {
						// The native side reports the declared type of the named parameter
						switch(nativeGetParameterType(nativeHandle,paramName)) {
							case 1:
								nativeSetParametersBoolean(nativeHandle,paramName,(Boolean)param);
								break;
							case 2:
								nativeSetParametersBooleanArray(nativeHandle,paramName,(boolean[])param);
								break;
							case 3:
								nativeSetParametersInteger(nativeHandle,paramName,(Integer)param);
								break;
							case 4:
								nativeSetParametersIntegerArray(nativeHandle,paramName,(int[])param);
								break;
							case 5:
								nativeSetParametersFloat(nativeHandle,paramName,(Float)param);
								break;
							case 6:
								nativeSetParametersFloatArray(nativeHandle,paramName,(float[])param);
								break;
							case 7:
								nativeSetParametersDouble(nativeHandle,paramName,(Double)param);
								break;
							case 8:
								nativeSetParametersDoubleArray(nativeHandle,paramName,(double[])param);
								break;
							case 9:
								nativeSetParametersLong(nativeHandle,paramName,(Long)param);
								break;
							case 10:
								nativeSetParametersBitmap(nativeHandle,paramName,(Bitmap)param);
								break;
						}
					}
				}catch(Exception e){
					// A failed cast, or a null value unboxed for a scalar type, ends up here, so
					// one bad parameter does not stop later queued tasks.
					e.printStackTrace();
				}
			}
		});
	
	}

	@Override
	protected synchronized void onDestroyed() {
		// Resetting to HANDLE_INVALID makes later render, size and process calls skip native work
		// until a new handle is created.
		if (this.nativeHandle != HANDLE_INVALID) {
			nativeOnSurfaceDestroyed(nativeHandle);
			nativeHandle = HANDLE_INVALID;
		}
		// Queued tasks are dropped so they never run against a handle created later.
		this.pendingTasks.clear();
	}
	/**
	 * Creates the handle for offline processing from the shader name alone; process does nothing
	 * until this has been called.
	 */
	synchronized public void init(){
		this.nativeHandle = 	nativeCreate(this.filterType.shaderName);
	}
	
	synchronized public void process(Bitmap photo){
		if (this.nativeHandle != HANDLE_INVALID) {
			// Queued behind any earlier tasks and drained in this same call, so the texture
			// coordinates are set before nativeProcess on every call.
			setParameters("mTexVertices", TEX_VERTICES1);
			while (pendingTasks != null && !pendingTasks.isEmpty()) {
				Runnable runnable = pendingTasks.remove(0);
				if (runnable != null) {
					runnable.run();
				}
			}
			nativeProcess(nativeHandle, photo);
		}
		
	}

	/**
	 * Pairs a type number, a localized label, an English name and a drawable. Numbers restart at 1
	 * for the SECOND_ constants, so getType is not unique; FILTER_TABLE_TYPE_SECOND_MOON and
	 * FILTER_TABLE_TYPE_MAROON both return 1.
	 */
	public enum FilterColorTableType {
		FILTER_TABLE_TYPE_NONE(0, "\u65e0", "Original", R.drawable.filtertable_rgb_original),
		FILTER_TABLE_TYPE_MAROON(1, "\u8336\u8272", "Maroon", R.drawable.filtertable_rgb_old_maroon),
		FILTER_TABLE_TYPE_BW(2, "\u9ed1\u767d", "Black&White", R.drawable.filtertable_rgb_old_bw),
		FILTER_TABLE_TYPE_FILM(3, "\u83f2\u6797", "Film", R.drawable.filtertable_rgb_old_film),
		FILTER_TABLE_TYPE_OXIDIZATION(4, "\u6c27\u5316", "Oxidization", R.drawable.filtertable_rgb_old_oxidization),
		FILTER_TABLE_TYPE_ABSINTHEGREEN(5, "\u827e\u7eff", "Absinthe green", R.drawable.filtertable_rgb_old_absinthe_green),
		FILTER_TABLE_TYPE_LILAC(6, "\u96ea\u9752", "Lilac", R.drawable.filtertable_rgb_old_lilac),
		FILTER_TABLE_TYPE_AZURE(7, "\u851a\u84dd", "Azure", R.drawable.filtertable_rgb_old_azure),
		FILTER_TABLE_TYPE_VIRID(8, "\u78a7\u7eff", "Virid", R.drawable.filtertable_rgb_old_virid),
		FILTER_TABLE_TYPE_WOOD(9, "\u786c\u6728", "Wood", R.drawable.filtertable_rgb_old_wood),
		FILTER_TABLE_TYPE_OLIVEYELLOW(10, "\u79cb\u9999", "Olive yellow", R.drawable.filtertable_rgb_old_olive_yellow),
		FILTER_TABLE_TYPE_PALEBLUE(11, "\u6708\u767d", "Pale blue", R.drawable.filtertable_rgb_old_pale_blue),
		FILTER_TABLE_TYPE_BROWNISHYELLOW(12, "\u68d5\u9ec4", "Brownish yellow", R.drawable.filtertable_rgb_old_brownish_yellow),
		FILTER_TABLE_TYPE_SUNNY(13, "\u6674\u6717", "Sunny", R.drawable.filtertable_rgb_old_sunny),
		FILTER_TABLE_TYPE_SECOND_MOON(1, "\u6708\u8272", "Moon", R.drawable.filtertable_rgb_second_moon),
		FILTER_TABLE_TYPE_SECOND_BW(2, "\u9ed1\u767d", "B&W", R.drawable.filtertable_rgb_second_bw),
		FILTER_TABLE_TYPE_SECOND_INK(3, "\u6d53\u58a8", "Ink", R.drawable.filtertable_rgb_second_ink),
		FILTER_TABLE_TYPE_SECOND_DEW(4, "\u9732\u8349", "Dew", R.drawable.filtertable_rgb_second_dew),
		FILTER_TABLE_TYPE_SECOND_AQUA(5, "\u6c34\u8272", "Aqua", R.drawable.filtertable_rgb_second_aqua),
		FILTER_TABLE_TYPE_SECOND_VINE(6, "\u67af\u85e4", "Vine", R.drawable.filtertable_rgb_second_vine),
		FILTER_TABLE_TYPE_SECOND_SKY(7, "\u5929\u84dd", "Sky", R.drawable.filtertable_rgb_second_sky),
		FILTER_TABLE_TYPE_SECOND_CLOUDY(8, "\u9634\u5929", "Cloudy", R.drawable.filtertable_rgb_second_cloudy),
		FILTER_TABLE_TYPE_SECOND_MAROON(9, "\u8336\u8272", "Maroon", R.drawable.filtertable_rgb_second_maroon),
		FILTER_TABLE_TYPE_SECOND_PEACH(10, "\u6843\u8272", "Peach", R.drawable.filtertable_rgb_second_peach),
		FILTER_TABLE_TYPE_SECOND_SUNNY(11, "\u8475\u82b1", "Sunny", R.drawable.filtertable_rgb_second_sunny),
		FILTER_TABLE_TYPE_SECOND_LILAC(12, "\u6de1\u7d2b", "Lilac", R.drawable.filtertable_rgb_second_lilac),
		FILTER_TABLE_TYPE_SECOND_JADE(13, "\u7fe1\u7fe0", "Jade", R.drawable.filtertable_rgb_second_jade),
		FILTER_TABLE_TYPE_SECOND_WOOD(14, "\u6c89\u9999", "Wood", R.drawable.filtertable_rgb_second_wood),
		FILTER_TABLE_TYPE_SECOND_ORANGE(15, "\u6a58\u5b50", "Orange", R.drawable.filtertable_rgb_second_orange),
		FILTER_TABLE_TYPE_SECOND_ASH(16, "\u7070\u9752", "Ash", R.drawable.filtertable_rgb_second_ash);

		/**
		 * Lists the 30 constants in declaration order, so an index here equals the constant's
		 * ordinal, not its type number.
		 */
		private static final FilterColorTableType[] typeTable = { FILTER_TABLE_TYPE_NONE, FILTER_TABLE_TYPE_MAROON, FILTER_TABLE_TYPE_BW, FILTER_TABLE_TYPE_FILM, FILTER_TABLE_TYPE_OXIDIZATION, FILTER_TABLE_TYPE_ABSINTHEGREEN, FILTER_TABLE_TYPE_LILAC, FILTER_TABLE_TYPE_AZURE, FILTER_TABLE_TYPE_VIRID, FILTER_TABLE_TYPE_WOOD, FILTER_TABLE_TYPE_OLIVEYELLOW, FILTER_TABLE_TYPE_PALEBLUE, FILTER_TABLE_TYPE_BROWNISHYELLOW, FILTER_TABLE_TYPE_SUNNY, FILTER_TABLE_TYPE_SECOND_MOON, FILTER_TABLE_TYPE_SECOND_BW, FILTER_TABLE_TYPE_SECOND_INK, FILTER_TABLE_TYPE_SECOND_DEW, FILTER_TABLE_TYPE_SECOND_AQUA, FILTER_TABLE_TYPE_SECOND_VINE, FILTER_TABLE_TYPE_SECOND_SKY, FILTER_TABLE_TYPE_SECOND_CLOUDY, FILTER_TABLE_TYPE_SECOND_MAROON, FILTER_TABLE_TYPE_SECOND_PEACH, FILTER_TABLE_TYPE_SECOND_SUNNY, FILTER_TABLE_TYPE_SECOND_LILAC, FILTER_TABLE_TYPE_SECOND_JADE, FILTER_TABLE_TYPE_SECOND_WOOD, FILTER_TABLE_TYPE_SECOND_ORANGE, FILTER_TABLE_TYPE_SECOND_ASH };
		private int type;
		int resourceId;
		private String localizedName;
		private String name;

		FilterColorTableType(int type, String localizedName, String name, int resourceId)
		{
			this.type = type;
			this.resourceId = resourceId;
			this.localizedName = localizedName;
			this.name = name;
		}

		public int getType()
		{
			return this.type;
		}

		public int getResource()
		{
			return this.resourceId;
		}

		public String getName()
		{
			return this.name;
		}

		/**
		 * Looks up by position: index 14 yields FILTER_TABLE_TYPE_SECOND_MOON, index 29 the last
		 * constant, and 30 or more returns null; a negative index reaches the array access and
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public static FilterColorTableType getFilterColorTableType(int index)
		{
			if (index >= typeTable.length)
				return null;
			return typeTable[index];
		}
	}

	/**
	 * Each constant holds the shader name sent to the native create calls and a text of parameter
	 * declarations in the form "type name = default[min, max];". FITER_COLORTABLE declares
	 * mFilterBitmap, the name setFilterColorTabel uploads to.
	 */
	public enum FilterType {
		FITER_NONE("ImageFilterNone", ""),
		FITER_DISTORTED("ImageFilterDistorted", "float mRadius = 0.45[0.0, 1.0]; float mStrength = 4.0[0.0,10.0]; float mCenterx = 0.5[0.0, 1.0];  float mCentery = 0.5[0.0, 1.0];"),
		FITER_EXTRUSION("ImageFilterExtrusion", "float mStrength = 0.2[-1.0,1.0]; float mCenterx = 0.5[0.0, 1.0];  float mCentery = 0.5[0.0, 1.0];"),
		FITER_MIRROR("ImageFilterMirror", "float mCenterx = 1.0[0.0, 1.0];  float mCentery = 0.5[0.0, 1.0];"),
		FITER_TEMPERATURE("ImageFilterTemperature", ""),
		FITER_TIMETUNNEL("ImageFilterTimetunnel", "float mRadius = 0.45[0.0, 1.0]; "),
		FITER_XRAY("ImageFilterXray", ""),
		FITER_COLORTABLE("ImageFilterTable", "Bitmap mFilterBitmap; float mStrength = 1.0[0.0,1.0];");

		/**
		 * Left package-private because onCreated and init read it directly.
		 */
		String shaderName;
		private String parameterDeclarations;

		FilterType(String shaderName, String parameterDeclarations)
		{
			this.shaderName = shaderName;
			this.parameterDeclarations = parameterDeclarations;
		}

		/**
		 * Returns the declaration text unparsed; it is empty for filters with no parameters, and
		 * for FITER_TIMETUNNEL it declares one float, mRadius, defaulting to 0.45 within 0.0 to
		 * 1.0.
		 */
		public String showParameter()
		{
			return this.parameterDeclarations;
		}
	}
}
