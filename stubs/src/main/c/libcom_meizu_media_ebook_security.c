/*
 * Stand-in for the native key library that com.meizu.media.ebook.MSecurity loads
 * (System.loadLibrary("com_meizu_media_ebook_security")). The real library hands out the program's
 * keys; this one holds none: every index answers an empty string, so the calling code runs through.
 * tools/android-prep.sh builds it with gcc into stubs/target/native for the tests' java.library.path.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_meizu_media_ebook_MSecurity_getAt(JNIEnv *env, jclass cls, jobject context, jint index)
{
    (void) cls; (void) context; (void) index;
    return (*env)->NewStringUTF(env, "");
}
