/*
 * Stand-in for the game's native engine, which is not rebuilt. Each native method of the Java side
 * writes one line to the Android log under the tag "Engine": the method's name and the arguments
 * as received, so what the engine was told shows in logcat.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *text; size_t length; } Line;

static void add(Line *line, const char *text)
{
    size_t n = strlen(text);
    line->text = realloc(line->text, line->length + n + 1);
    memcpy(line->text + line->length, text, n + 1);
    line->length += n;
}

static void addString(JNIEnv *env, Line *line, jstring value)
{
    if (value == NULL) {
        add(line, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    add(line, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void addLong(Line *line, long long value)
{
    char digits[24];
    snprintf(digits, sizeof digits, "%lld", value);
    add(line, digits);
}

/* An Item array as the SKUs of its items: [a, b], or null. */
static void addItems(JNIEnv *env, Line *line, jobjectArray items)
{
    if (items == NULL) {
        add(line, "null");
        return;
    }
    add(line, "[");
    jsize count = (*env)->GetArrayLength(env, items);
    for (jsize i = 0; i < count; i++) {
        jobject item = (*env)->GetObjectArrayElement(env, items, i);
        if (i > 0) {
            add(line, ", ");
        }
        if (item == NULL) {
            add(line, "null");
        } else {
            jmethodID getSku = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, item), "getSku", "()Ljava/lang/String;");
            addString(env, line, (jstring) (*env)->CallObjectMethod(env, item, getSku));
        }
    }
    add(line, "]");
}

/*
 * Logs "name(arguments)", each argument written after its letter in types: J a long, I an int,
 * Z a boolean, S a string, A an Item array.
 */
static void logCall(JNIEnv *env, const char *name, const char *types, ...)
{
    Line line = { NULL, 0 };
    add(&line, name);
    add(&line, "(");
    va_list args;
    va_start(args, types);
    for (const char *type = types; *type; type++) {
        if (type != types) {
            add(&line, ", ");
        }
        switch (*type) {
            case 'J': addLong(&line, va_arg(args, jlong)); break;
            case 'I': addLong(&line, va_arg(args, jint)); break;
            case 'Z': add(&line, va_arg(args, int) ? "true" : "false"); break;
            case 'S': addString(env, &line, va_arg(args, jstring)); break;
            case 'A': addItems(env, &line, va_arg(args, jobjectArray)); break;
        }
    }
    va_end(args);
    add(&line, ")");

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, line.text));
    free(line.text);
}

/* AmazonPurchaseDriver */

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AmazonPurchaseDriver_FireDidRefresh(
        JNIEnv *env, jobject self, jlong ptr, jobjectArray items)
{
    logCall(env, "FireDidRefresh", "JA", ptr, items);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AmazonPurchaseDriver_FirePaymentComplete(
        JNIEnv *env, jobject self, jlong ptr, jstring productKey, jstring transactionId, jstring encodedReceipt)
{
    logCall(env, "FirePaymentComplete", "JSSS", ptr, productKey, transactionId, encodedReceipt);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AmazonPurchaseDriver_FirePaymentIncomplete(
        JNIEnv *env, jobject self, jlong ptr, jstring productKey, jint cause)
{
    logCall(env, "FirePaymentIncomplete", "JSI", ptr, productKey, cause);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AmazonPurchaseDriver_FireRestoreResult(
        JNIEnv *env, jobject self, jlong ptr, jboolean wasSuccessful)
{
    logCall(env, "FireRestoreResult", "JZ", ptr, wasSuccessful);
}

/* AndroidFacebookDriver */

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_OnUserDataAvailableHook(
        JNIEnv *env, jobject self, jlong ptr, jstring json)
{
    logCall(env, "OnUserDataAvailableHook", "JS", ptr, json);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_OnSessionOpenedHook(
        JNIEnv *env, jobject self, jlong ptr, jstring accessToken, jlong expirationDate)
{
    logCall(env, "OnSessionOpenedHook", "JSJ", ptr, accessToken, expirationDate);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_OnSessionLoggedOutHook(
        JNIEnv *env, jobject self, jlong ptr, jboolean isUserCancelled)
{
    logCall(env, "OnSessionLoggedOutHook", "JZ", ptr, isUserCancelled);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_DialogDidComplete(
        JNIEnv *env, jobject self, jlong ptr, jstring dialogResult)
{
    logCall(env, "DialogDidComplete", "JS", ptr, dialogResult);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_DialogDidFail(
        JNIEnv *env, jobject self, jlong ptr, jstring errorDescription)
{
    logCall(env, "DialogDidFail", "JS", ptr, errorDescription);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_DialogWasCanceled(
        JNIEnv *env, jobject self, jlong ptr)
{
    logCall(env, "DialogWasCanceled", "J", ptr);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_SetFriendsCount(
        JNIEnv *env, jobject self, jlong ptr, jint friendsCount)
{
    logCall(env, "SetFriendsCount", "JI", ptr, friendsCount);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_SetFriendsData(
        JNIEnv *env, jobject self, jlong ptr, jstring friendsData)
{
    logCall(env, "SetFriendsData", "JS", ptr, friendsData);
}

/* BejeweledBlitzGameActivity */

JNIEXPORT void JNICALL Java_com_valvizo_BejeweledBlitz_BejeweledBlitzGameActivity_onActionTriggered(
        JNIEnv *env, jobject self, jstring action)
{
    logCall(env, "onActionTriggered", "S", action);
}
