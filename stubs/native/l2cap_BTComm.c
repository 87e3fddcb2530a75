/*
 * Stand-in for the analyser's native Bluetooth library libl2cap_BTComm, for host test runs.
 * Each JNI entry point of com.syrirel.jni.l2cap.NativeL2Cap hands its call, arguments unchanged,
 * to the static method of the same name and signature in com.syrirel.stub.Analyser (stubs/java),
 * which plays the analysers and builds the replies.
 */
#include <jni.h>

#define J(name) JNICALL Java_com_syrirel_jni_l2cap_NativeL2Cap_##name
#define S "Ljava/lang/String;"
#define TS "Lcom/syrirel/bluetooth/OhcoCommonHeader$OHCO_TIMESTAMP;"
/* FindClass inside a native method searches the loader of NativeL2Cap, which sees the test classes. */
#define HAND_ON(ret, kind, name, sig, ...) { \
	jclass c = (*e)->FindClass(e, "com/syrirel/stub/Analyser"); \
	ret (*e)->CallStatic##kind##Method(e, c, (*e)->GetStaticMethodID(e, c, name, sig), ##__VA_ARGS__); }
#define BYTES(name, sig, ...) HAND_ON(return, Object, #name, "(" sig ")[B", ##__VA_ARGS__)

/* byte[] name(String address) */
#define ADDR_ONLY(name) JNIEXPORT jbyteArray J(name)(JNIEnv *e, jobject o, jstring a) BYTES(name, S, a)
ADDR_ONLY(sendOperateMsg)
ADDR_ONLY(sendIdleMsg)
ADDR_ONLY(sendTrendReq)
ADDR_ONLY(sendMeterDataReq)
ADDR_ONLY(sendLiveDataReqMsg)
ADDR_ONLY(sendWaveformReqMsg)
ADDR_ONLY(sendDataSummaryReq)
ADDR_ONLY(sendMsgDateTimeReq)
ADDR_ONLY(sendWhoAMIMsg)
ADDR_ONLY(sendSnapshot)
ADDR_ONLY(sendStopLiveDataMsg)
ADDR_ONLY(sendUserCommentsDataReq)
ADDR_ONLY(sendMsgUnitNameReq)
ADDR_ONLY(sendEraseAllMsg)
ADDR_ONLY(sendSdDirReq)
ADDR_ONLY(sendMessageVersions)
ADDR_ONLY(sendPowerSettingsReqMsg)
ADDR_ONLY(sendHelpMessageVersions)

/* byte[] name(String address, String text) */
#define ADDR_TEXT(name) JNIEXPORT jbyteArray J(name)(JNIEnv *e, jobject o, jstring a, jstring t) BYTES(name, S S, a, t)
ADDR_TEXT(sendUserCommentsData)
ADDR_TEXT(setUnitName)
ADDR_TEXT(setPassword)
ADDR_TEXT(sendPassword)
ADDR_TEXT(sendSDFileDelete)

/* byte[] name(String address, int, int) */
#define ADDR_INTS(name) JNIEXPORT jbyteArray J(name)(JNIEnv *e, jobject o, jstring a, jint x, jint y) BYTES(name, S "II", a, x, y)
ADDR_INTS(sendSnapshotPeriodData)
ADDR_INTS(sendRecPeriodData)

/* byte[] name() */
#define NO_ARGS(name) JNIEXPORT jbyteArray J(name)(JNIEnv *e, jobject o) BYTES(name, "")
NO_ARGS(btRead)
NO_ARGS(setupbtRead)
NO_ARGS(livebtRead)

JNIEXPORT jbyteArray J(sendPhasorDataReqMsg)(JNIEnv *e, jobject o, jstring a, jbyte v) BYTES(sendPhasorDataReqMsg, S "B", a, v)
JNIEXPORT jbyteArray J(sendHarmonicsReqMsg)(JNIEnv *e, jobject o, jstring a, jbyte v) BYTES(sendHarmonicsReqMsg, S "B", a, v)
JNIEXPORT jbyteArray J(sendShutDownMsg)(JNIEnv *e, jobject o, jstring a, jint v) BYTES(sendShutDownMsg, S "I", a, v)
JNIEXPORT jbyteArray J(sendLockUnit)(JNIEnv *e, jobject o, jstring a, jshort x, jshort y) BYTES(sendLockUnit, S "SS", a, x, y)
JNIEXPORT jbyteArray J(sendPowerSettings)(JNIEnv *e, jobject o, jstring a, jobject p) BYTES(sendPowerSettings, S "Ljava/lang/Object;", a, p)
JNIEXPORT jbyteArray J(sendAnnotationData)(JNIEnv *e, jobject o, jstring a, jstring t, jobject x)
	BYTES(sendAnnotationData, S S "Ljava/lang/Object;", a, t, x)
JNIEXPORT jbyteArray J(sendIPV4NetConfig)(JNIEnv *e, jobject o, jstring a, jobject n, jobject x, jboolean auto_ip)
	BYTES(sendIPV4NetConfig, S "Lcom/syrirel/beans/setup/NetworkAddress;Ljava/lang/Object;Z", a, n, x, auto_ip)
JNIEXPORT jbyteArray J(sendDateTimeMsg)(JNIEnv *e, jobject o, jstring a, jobject t) BYTES(sendDateTimeMsg, S TS, a, t)
JNIEXPORT jbyteArray J(sendMsgDataSize)(JNIEnv *e, jobject o, jstring a, jobject s, jobject t) BYTES(sendMsgDataSize, S TS TS, a, s, t)
JNIEXPORT jbyteArray J(sendDownloadData)(JNIEnv *e, jobject o, jstring a, jobject s, jobject t, jstring n)
	BYTES(sendDownloadData, S TS TS S, a, s, t, n)

JNIEXPORT jint J(btCreateSoc)(JNIEnv *e, jobject o, jstring a) HAND_ON(return, Int, "btCreateSoc", "(" S ")I", a)
JNIEXPORT jint J(socRetry)(JNIEnv *e, jobject o, jstring a) HAND_ON(return, Int, "socRetry", "(" S ")I", a)
JNIEXPORT jshort J(receivedLength)(JNIEnv *e, jobject o) HAND_ON(return, Short, "receivedLength", "()S")
JNIEXPORT void J(closesoc)(JNIEnv *e, jobject o) HAND_ON(, Void, "closesoc", "()V")
JNIEXPORT void J(timeout)(JNIEnv *e, jobject o, jint s) HAND_ON(, Void, "timeout", "(I)V", s)
