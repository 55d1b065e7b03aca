package com.lanrera.zxbook.user.feedback;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** The image list of a feedback message, kept as a JSON array of strings; null stays null. */
public class ImageListConverter {
    private static final Gson GSON = new Gson();

    @TypeConverter
    public String fromImageList(List<String> images) {
        return images == null ? null : GSON.toJson(images);
    }

    @TypeConverter
    public List<String> toImageList(String json) {
        if (json == null) {
            return null;
        }
        List<String> images = GSON.fromJson(json, new TypeToken<List<String>>() { }.getType());
        return images == null ? new ArrayList<String>() : images;
    }
}
