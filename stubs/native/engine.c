/*
 * Stand-in for the game's native engine, which is not rebuilt. Each native method of the Java side
 * writes one line to the Android log under the tag "Engine": the method's name and the arguments
 * as received, so what the engine was told shows in logcat.
 */
#include <jni.h>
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

/* Starts a line with the method's name and, unless it is 0, the driver's pointer. */
static Line begin(const char *name, jlong ptr, int hasPtr)
{
    Line line = { NULL, 0 };
    add(&line, name);
    add(&line, "(");
    if (hasPtr) {
        addLong(&line, ptr);
    }
    return line;
}

static void next(Line *line)
{
    add(line, ", ");
}

static void emit(JNIEnv *env, Line *line)
{
    add(line, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "Engine");
    jstring message = (*env)->NewStringUTF(env, line->text);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    free(line->text);
}

static void logString(JNIEnv *env, const char *name, jlong ptr, jstring value)
{
    Line line = begin(name, ptr, 1);
    next(&line);
    addString(env, &line, value);
    emit(env, &line);
}

/* AmazonPurchaseDriver */

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AmazonPurchaseDriver_FireDidRefresh(
        JNIEnv *env, jobject self, jlong ptr, jobjectArray items)
{
    Line line = begin("FireDidRefresh", ptr, 1);
    next(&line);
    if (items == NULL) {
        add(&line, "null");
    } else {
        jsize count = (*env)->GetArrayLength(env, items);
        add(&line, "[");
        for (jsize i = 0; i < count; i++) {
            jobject item = (*env)->GetObjectArrayElement(env, items, i);
            if (i > 0) {
                next(&line);
            }
            if (item == NULL) {
                add(&line, "null");
            } else {
                jmethodID getSku = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, item), "getSku", "()Ljava/lang/String;");
                addString(env, &line, (jstring) (*env)->CallObjectMethod(env, item, getSku));
            }
        }
        add(&line, "]");
    }
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AmazonPurchaseDriver_FirePaymentComplete(
        JNIEnv *env, jobject self, jlong ptr, jstring productKey, jstring transactionId, jstring encodedReceipt)
{
    Line line = begin("FirePaymentComplete", ptr, 1);
    next(&line);
    addString(env, &line, productKey);
    next(&line);
    addString(env, &line, transactionId);
    next(&line);
    addString(env, &line, encodedReceipt);
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AmazonPurchaseDriver_FirePaymentIncomplete(
        JNIEnv *env, jobject self, jlong ptr, jstring productKey, jint cause)
{
    Line line = begin("FirePaymentIncomplete", ptr, 1);
    next(&line);
    addString(env, &line, productKey);
    next(&line);
    addLong(&line, cause);
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AmazonPurchaseDriver_FireRestoreResult(
        JNIEnv *env, jobject self, jlong ptr, jboolean wasSuccessful)
{
    Line line = begin("FireRestoreResult", ptr, 1);
    next(&line);
    add(&line, wasSuccessful ? "true" : "false");
    emit(env, &line);
}

/* AndroidFacebookDriver */

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_OnUserDataAvailableHook(
        JNIEnv *env, jobject self, jlong ptr, jstring json)
{
    logString(env, "OnUserDataAvailableHook", ptr, json);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_OnSessionOpenedHook(
        JNIEnv *env, jobject self, jlong ptr, jstring accessToken, jlong expirationDate)
{
    Line line = begin("OnSessionOpenedHook", ptr, 1);
    next(&line);
    addString(env, &line, accessToken);
    next(&line);
    addLong(&line, expirationDate);
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_OnSessionLoggedOutHook(
        JNIEnv *env, jobject self, jlong ptr, jboolean isUserCancelled)
{
    Line line = begin("OnSessionLoggedOutHook", ptr, 1);
    next(&line);
    add(&line, isUserCancelled ? "true" : "false");
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_DialogDidComplete(
        JNIEnv *env, jobject self, jlong ptr, jstring dialogResult)
{
    logString(env, "DialogDidComplete", ptr, dialogResult);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_DialogDidFail(
        JNIEnv *env, jobject self, jlong ptr, jstring errorDescription)
{
    logString(env, "DialogDidFail", ptr, errorDescription);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_DialogWasCanceled(
        JNIEnv *env, jobject self, jlong ptr)
{
    Line line = begin("DialogWasCanceled", ptr, 1);
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_SetFriendsCount(
        JNIEnv *env, jobject self, jlong ptr, jint friendsCount)
{
    Line line = begin("SetFriendsCount", ptr, 1);
    next(&line);
    addLong(&line, friendsCount);
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidFacebookDriver_SetFriendsData(
        JNIEnv *env, jobject self, jlong ptr, jstring friendsData)
{
    logString(env, "SetFriendsData", ptr, friendsData);
}

/* BejeweledBlitzGameActivity */

JNIEXPORT void JNICALL Java_com_valvizo_BejeweledBlitz_BejeweledBlitzGameActivity_onActionTriggered(
        JNIEnv *env, jobject self, jstring action)
{
    Line line = begin("onActionTriggered", 0, 0);
    addString(env, &line, action);
    emit(env, &line);
}
