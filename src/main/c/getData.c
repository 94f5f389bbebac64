/*
 * The native library getData of BisObject: AES with a key kept here, for the stored paid flag and
 * the sound cache names; the download of a word's sound; a log of the app's signing certificate.
 * Built with gcc against OpenSSL's libcrypto and libcurl.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <curl/curl.h>
#include <openssl/evp.h>

static const unsigned char KEY[16] = {0x3a, 0x91, 0x5c, 0x07, 0xe2, 0x48, 0xb6, 0x1f,
	0x70, 0xd4, 0x29, 0x8e, 0x53, 0xc1, 0x0b, 0xf6};
static const unsigned char IV[16] = {0x12, 0x6d, 0xa8, 0x35, 0xfe, 0x49, 0x80, 0x2c,
	0x97, 0x0e, 0x5b, 0xd3, 0x64, 0xaf, 0x1a, 0xc8};

/* AES-128-CBC with a fixed key and IV, so one text always gives the same bytes. Returns the
 * length written to out (room for len + 16 bytes), or -1. */
static int aes(int encrypt, const unsigned char *in, int len, unsigned char *out) {
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	int n = 0, last = 0;
	int ok = EVP_CipherInit_ex(ctx, EVP_aes_128_cbc(), NULL, KEY, IV, encrypt)
		&& EVP_CipherUpdate(ctx, out, &n, in, len) && EVP_CipherFinal_ex(ctx, out + n, &last);
	EVP_CIPHER_CTX_free(ctx);
	return ok ? n + last : -1;
}

/* Encrypts the UTF-8 bytes of s into a new buffer *out; returns its length. */
static int encrypt_string(JNIEnv *env, jstring s, unsigned char **out) {
	const char *text = (*env)->GetStringUTFChars(env, s, NULL);
	int len = strlen(text);
	*out = malloc(len + 16);
	len = aes(1, (const unsigned char *) text, len, *out);
	(*env)->ReleaseStringUTFChars(env, s, text);
	return len;
}

JNIEXPORT jstring JNICALL Java_alnoria_common_code_BisObject_AESEncrypt(JNIEnv *env, jobject thiz, jstring s) {
	unsigned char *enc;
	int len = encrypt_string(env, s, &enc);
	unsigned char *base64 = malloc(4 * ((len + 2) / 3) + 1);
	EVP_EncodeBlock(base64, enc, len);
	jstring result = (*env)->NewStringUTF(env, (char *) base64);
	free(enc);
	free(base64);
	return result;
}

JNIEXPORT jstring JNICALL Java_alnoria_common_code_BisObject_AESEncryptHex(JNIEnv *env, jobject thiz, jstring s) {
	unsigned char *enc;
	int len = encrypt_string(env, s, &enc);
	char *hex = malloc(2 * len + 1);
	hex[0] = 0;
	for (int i = 0; i < len; i++)
		sprintf(hex + 2 * i, "%02x", enc[i]);
	jstring result = (*env)->NewStringUTF(env, hex);
	free(enc);
	free(hex);
	return result;
}

/* The inverse of AESEncrypt: the plain bytes into buf, the rest zero; bad input leaves it zeroed. */
JNIEXPORT void JNICALL Java_alnoria_common_code_BisObject_AESDecrypt(JNIEnv *env, jobject thiz, jstring s, jbyteArray buf) {
	const char *text = (*env)->GetStringUTFChars(env, s, NULL);
	int len = strlen(text), size = (*env)->GetArrayLength(env, buf);
	unsigned char *raw = malloc(len + 3), *plain = malloc(len + 19);
	jbyte *out = calloc(size + 1, 1);
	int n = len > 0 && len % 4 == 0 ? EVP_DecodeBlock(raw, (const unsigned char *) text, len) : -1;
	if (n > 0) {
		/* EVP_DecodeBlock counts the bytes of the '=' padding too. */
		n -= (text[len - 1] == '=') + (text[len - 2] == '=');
		n = aes(0, raw, n, plain);
		if (n > 0)
			memcpy(out, plain, n < size ? n : size);
	}
	(*env)->SetByteArrayRegion(env, buf, 0, size, out);
	(*env)->ReleaseStringUTFChars(env, s, text);
	free(raw);
	free(plain);
	free(out);
}

/* Downloads <SOUND_SERVER_URL>/<lang>/<escapedWord> into localPath: 1 on success, else 0 and no file. */
JNIEXPORT jint JNICALL Java_alnoria_common_code_BisObject_GetSound(JNIEnv *env, jobject thiz,
		jstring word, jstring escapedWord, jstring lang, jstring localPath) {
	const char *server = getenv("SOUND_SERVER_URL");
	if (server == NULL || *server == 0)
		return 0;
	const char *w = (*env)->GetStringUTFChars(env, escapedWord, NULL);
	const char *l = (*env)->GetStringUTFChars(env, lang, NULL);
	const char *path = (*env)->GetStringUTFChars(env, localPath, NULL);
	char *url = malloc(strlen(server) + strlen(l) + strlen(w) + 3);
	sprintf(url, "%s/%s/%s", server, l, w);
	int ok = 0;
	FILE *file = fopen(path, "wb");
	if (file != NULL) {
		CURL *curl = curl_easy_init();
		curl_easy_setopt(curl, CURLOPT_URL, url);
		curl_easy_setopt(curl, CURLOPT_WRITEDATA, file);
		curl_easy_setopt(curl, CURLOPT_FAILONERROR, 1L);
		curl_easy_setopt(curl, CURLOPT_TIMEOUT, 30L);
		ok = curl_easy_perform(curl) == CURLE_OK;
		curl_easy_cleanup(curl);
		fclose(file);
		if (!ok)
			remove(path);
	}
	free(url);
	(*env)->ReleaseStringUTFChars(env, escapedWord, w);
	(*env)->ReleaseStringUTFChars(env, lang, l);
	(*env)->ReleaseStringUTFChars(env, localPath, path);
	return ok;
}

/* Logs the signing certificate of the running app; it checks nothing. */
JNIEXPORT void JNICALL Java_alnoria_common_code_BisObject_showSigner(JNIEnv *env, jobject thiz) {
	jobject activity = (*env)->GetObjectField(env, thiz,
		(*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mParent", "Landroid/app/Activity;"));
	jclass context = (*env)->FindClass(env, "android/content/Context");
	jobject pm = (*env)->CallObjectMethod(env, activity,
		(*env)->GetMethodID(env, context, "getPackageManager", "()Landroid/content/pm/PackageManager;"));
	jobject name = (*env)->CallObjectMethod(env, activity,
		(*env)->GetMethodID(env, context, "getPackageName", "()Ljava/lang/String;"));
	jobject info = (*env)->CallObjectMethod(env, pm, (*env)->GetMethodID(env,
		(*env)->FindClass(env, "android/content/pm/PackageManager"), "getPackageInfo",
		"(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;"), name, 64 /* GET_SIGNATURES */);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return;
	}
	jobjectArray signatures = (*env)->GetObjectField(env, info, (*env)->GetFieldID(env,
		(*env)->FindClass(env, "android/content/pm/PackageInfo"), "signatures", "[Landroid/content/pm/Signature;"));
	jstring text = (*env)->NewStringUTF(env, "no signature");
	if (signatures != NULL && (*env)->GetArrayLength(env, signatures) > 0)
		text = (*env)->CallObjectMethod(env, (*env)->GetObjectArrayElement(env, signatures, 0), (*env)->GetMethodID(env,
			(*env)->FindClass(env, "android/content/pm/Signature"), "toCharsString", "()Ljava/lang/String;"));
	jclass log = (*env)->FindClass(env, "android/util/Log");
	(*env)->CallStaticIntMethod(env, log, (*env)->GetStaticMethodID(env, log, "d",
		"(Ljava/lang/String;Ljava/lang/String;)I"), (*env)->NewStringUTF(env, "Signer"), text);
}
