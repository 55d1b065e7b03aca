/*
 * Collects ad request options into one AdParams through chained setters, each of which stores one
 * value and returns this builder, so they can be called in any order. build() hands back the
 * result of cloning those params, cast to AdViewBuilder.
 */
package com.velrizo.sdk.config;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.sdk.ad.api.AdCallback;
import com.velrizo.sdk.ad.api.AdType2;
import com.velrizo.sdk.ad.api.AdViewBuilder;
import com.velrizo.sdk.ad.api.settings.AdSettings;

public class AdBuilder implements AdViewBuilder.Builder {
   /**
    * One AdParams per builder; every setter writes into it, and calling a setter twice keeps only
    * the last value.
    */
   private AdParams params = new AdParams();

   public AdBuilder(Context context) {
      // The context is the only value set at construction; every other field stays as AdParams
      // initialises it until its setter runs.
      this.params.context = context;
   }

   @Override
   public AdViewBuilder.Builder setWidth(int width) {
      this.params.width = width;
      return this;
   }

   @Override
   public AdViewBuilder.Builder setContentView(View contentView) {
      this.params.contentView = contentView;
      return this;
   }

   @Override
   public AdViewBuilder.Builder setContainer(ViewGroup container) {
      this.params.container = container;
      return this;
   }

   @Override
   public AdViewBuilder.Builder setCallback(AdCallback callback) {
      this.params.callback = callback;
      return this;
   }

   @Override
   public AdViewBuilder.Builder setAdType(AdType2 adType) {
      this.params.adType = adType;
      return this;
   }

   @Override
   public AdViewBuilder.Builder setSettings(AdSettings settings) {
      this.params.settings = settings;
      return this;
   }

   @Override
   public AdViewBuilder.Builder setTitle(String title) {
      this.params.title = title;
      return this;
   }

   @Override
   public AdViewBuilder.Builder setVisible(boolean visible) {
      this.params.visible = visible;
      return this;
   }

   @Override
   public AdViewBuilder build() {
      try {
         // The clone must be an AdViewBuilder for this cast to work. A failed clone prints its
         // stack trace and makes build() return null, so callers must check the result for null.
         return (AdViewBuilder)this.params.clone();
      } catch (CloneNotSupportedException e) {
         e.printStackTrace();
         return null;
      }
   }
}
