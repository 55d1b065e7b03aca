/*
 * Supplies the application-wide bindings for EBookComponent: the Application, the same object
 * again as Context, three Gson instances told apart by @Named, and an ImageLoader. Every method is
 * @Singleton, so the component keeps the first result it gets from each.
 */
package com.meizu.media.ebook;

import android.app.Application;
import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meizu.media.ebook.util.EBookUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

@dagger.Module
public class EBookModule {

    private Application mApplication;

    public EBookModule(Application application) {
        mApplication = application;
    }

    @Provides
    @Singleton
    Application provideApplication() {
        return mApplication;
    }

    @Provides
    @Singleton
    Context provideApplicationContext() {
        return mApplication;
    }

    @Provides
    @Singleton
    @Named("default")
    Gson provideGson() {
        GsonBuilder builder = new GsonBuilder();
        // IDENTITY keeps JSON keys equal to Java field names, so bookName stays bookName.
        builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .setDateFormat("yyyy-MM-dd HH:mm:ss");
        return builder.create();
    }


    @Provides
    @Named("exposed")
    @Singleton
    Gson provideExposedGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .excludeFieldsWithoutExposeAnnotation();
        return builder.create();
    }

    @Provides
    @Named("lower_underscore")
    @Singleton
    Gson provideUnderscoreGson() {
        GsonBuilder builder = new GsonBuilder();
        // Maps camelCase fields to lower-case keys with underscores, so bookName becomes
        // book_name.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat("yyyy-MM-dd HH:mm:ss");
        return builder.create();
    }

    @Provides
    @Singleton
    ImageLoader provideImageLoader(Context context) {
        return EBookUtils.initImageLoader(context);
    }
}
