/*
 * Stand-in for the native "kcpclient" library (a KCP client) behind
 * com.torrono.module.kcp.client.KCPClient. It speaks no KCP: it carries plain UDP datagrams to
 * the peer at ip:port. Each native_send is one datagram; each datagram received is one onRecv
 * call, with an array of exactly its length, made on the session's own receive thread.
 * native_release stops and joins that thread, then closes the socket. conv is not used.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include <sys/time.h>

typedef struct {
    int fd;
    volatile int running;
    pthread_t thread;
    JavaVM *vm;
    jobject self;
    jmethodID onRecv;
} session;

static void *recv_loop(void *arg) {
    session *s = arg;
    JNIEnv *env;
    char buf[65536];
    (*s->vm)->AttachCurrentThread(s->vm, (void **) &env, NULL);
    while (s->running) {
        /* the receive timeout lets the loop see running go to 0 */
        ssize_t n = recv(s->fd, buf, sizeof buf, 0);
        if (n < 0 || !s->running) continue;
        jbyteArray arr = (*env)->NewByteArray(env, (jsize) n);
        (*env)->SetByteArrayRegion(env, arr, 0, (jsize) n, (jbyte *) buf);
        (*env)->CallVoidMethod(env, s->self, s->onRecv, arr, (jint) n);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
        (*env)->DeleteLocalRef(env, arr);
    }
    (*s->vm)->DetachCurrentThread(s->vm);
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_torrono_module_kcp_client_KCPClient_native_1init(
        JNIEnv *env, jobject self, jlong conv, jstring ip, jint port) {
    struct sockaddr_in addr = {0};
    addr.sin_family = AF_INET;
    addr.sin_port = htons((unsigned short) port);
    const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
    int ok = inet_pton(AF_INET, host, &addr.sin_addr) == 1;
    (*env)->ReleaseStringUTFChars(env, ip, host);
    int fd = ok ? socket(AF_INET, SOCK_DGRAM, 0) : -1;
    if (fd < 0) return 0;
    struct timeval tv = {0, 100000};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    if (connect(fd, (struct sockaddr *) &addr, sizeof addr) < 0) {
        close(fd);
        return 0;
    }
    session *s = calloc(1, sizeof *s);
    s->fd = fd;
    s->running = 1;
    (*env)->GetJavaVM(env, &s->vm);
    s->self = (*env)->NewGlobalRef(env, self);
    s->onRecv = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "onRecv", "([BI)V");
    pthread_create(&s->thread, NULL, recv_loop, s);
    return (jlong) (intptr_t) s;
}

JNIEXPORT jint JNICALL Java_com_torrono_module_kcp_client_KCPClient_native_1send(
        JNIEnv *env, jobject self, jlong ptr, jbyteArray buf, jint len) {
    session *s = (session *) (intptr_t) ptr;
    jbyte *data = (*env)->GetByteArrayElements(env, buf, NULL);
    ssize_t n = send(s->fd, data, (size_t) len, 0);
    (*env)->ReleaseByteArrayElements(env, buf, data, JNI_ABORT);
    return n == len ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_torrono_module_kcp_client_KCPClient_native_1release(
        JNIEnv *env, jobject self, jlong ptr) {
    session *s = (session *) (intptr_t) ptr;
    s->running = 0;
    pthread_join(s->thread, NULL);
    close(s->fd);
    (*env)->DeleteGlobalRef(env, s->self);
    free(s);
}
