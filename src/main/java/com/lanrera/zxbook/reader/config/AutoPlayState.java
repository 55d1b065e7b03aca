package com.lanrera.zxbook.reader.config;

/**
 * Where auto-play stops: never, or at the end of the chapter.
 */
public enum AutoPlayState {
    NONE, CHAPTER_END
}
