/*
 * Holds video playback options for an ad. The constructor is private, so instances come only from
 * the nested Builder. The Builder starts from fixed defaults and lets callers override some
 * options through chainable setters. build copies every builder field into a new instance, so
 * setter calls made afterwards never change settings that were already built. Only some options
 * have getters; the others show up only in toString.
 */
package com.velrizo.sdk.ad.api.settings;

/**
 * 视频播放设置
 */
public final class AdSettings {

	static {
		//创建默认配置实例
		new AdSettings.Builder().build();
	}

	/**
	 * Both durations are 0 in every built instance, because the Builder has no setter for them and
	 * its fields start at 0.
	 */
	private int maxDuration;
	private int minDuration;

	private int playMode;

	private boolean mute;

	private int autoPlayMode;

	private boolean autoMute;

	private boolean showProgress;

	private boolean showCover;

	/**
	 * Always false once built: the Builder default is false and the Builder offers no setter for
	 * it.
	 */
	private boolean showDetail;

	private boolean pauseOnTap;

	private AdSettings() {
	}

	public boolean getShowCover() {
		return showCover;
	}

	public boolean getShowDetail() {
		return showDetail;
	}

	public boolean getShowProgress() {
		return showProgress;
	}

	public int getAutoPlayMode() {
		return autoPlayMode;
	}

	public boolean getAutoMute() {
		return autoMute;
	}

	public int getPlayMode() {
		return playMode;
	}

	@Override
	public String toString() {
		// Prints all ten options in declaration order, including mute, the durations and
		// pauseOnTap, which have no getters.
		return String.format("{最大视频时间=%s, 最小视频时间=%s, 视频播放设置=%s, 静音播放=%s, 自动播放设置=%s, 是否自动静音播放=%s, 进度条=%s, 封面=%s, 详情页=%s, 是否点击控制暂停=%s}", maxDuration, minDuration, playMode, mute, autoPlayMode, autoMute, showProgress, showCover, showDetail, pauseOnTap);
	}

	/**
	 * 广告设置构造器
	 */
	public static final class Builder {

		private int maxDuration;
		private int minDuration;

		/**
		 * These defaults apply when no setter is called: play mode and auto-play mode 1, sound on,
		 * auto-mute on, progress and cover shown, detail page and tap-to-pause off.
		 */
		private int playMode = 1;
		private boolean mute = false;
		private int autoPlayMode = 1;
		private boolean autoMute = true;
		private boolean showProgress = true;
		private boolean showCover = true;
		private boolean showDetail = false;
		private boolean pauseOnTap = false;

		public Builder setPlayMode(int playMode) {
			this.playMode = playMode;
			return this;
		}

		public Builder setShowProgress(boolean showProgress) {
			this.showProgress = showProgress;
			return this;
		}

		/**
		 * Each call creates a new AdSettings, so one builder can produce several independent
		 * instances. For example, calling build, then setMute(true), then build again gives one
		 * unmuted and one muted instance.
		 */
		public AdSettings build() {
			AdSettings settings = new AdSettings();
			settings.autoPlayMode = autoPlayMode;
			settings.playMode = playMode;
			settings.autoMute = autoMute;
			settings.showCover = showCover;
			settings.showProgress = showProgress;
			settings.showDetail = showDetail;
			settings.pauseOnTap = pauseOnTap;
			settings.mute = mute;
			settings.maxDuration = maxDuration;
			settings.minDuration = minDuration;
			return settings;
		}

		public Builder setAutoPlayMode(int autoPlayMode) {
			this.autoPlayMode = autoPlayMode;
			return this;
		}

		public Builder setPauseOnTap(boolean pauseOnTap) {
			this.pauseOnTap = pauseOnTap;
			return this;
		}

		public Builder setShowCover(boolean showCover) {
			this.showCover = showCover;
			return this;
		}

		public Builder setAutoMute(boolean autoMute) {
			this.autoMute = autoMute;
			return this;
		}

		public Builder setMute(boolean mute) {
			this.mute = mute;
			return this;
		}

	}
}
