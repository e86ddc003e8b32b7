/*
 * Stand-in for the Windows-only native half of com.ti.eps.diagnostic.jni.SDANTEvent. This machine
 * has no Windows event log, so writeLog(log) writes NT<log>.html in the working folder with the
 * host, the time and a line saying that no events could be read.
 */
#include <jni.h>
#include <stdio.h>
#include <time.h>
#include <unistd.h>

JNIEXPORT void JNICALL Java_com_ti_eps_diagnostic_jni_SDANTEvent_writeLog(JNIEnv *env, jobject self, jstring log)
{
	const char *name = (*env)->GetStringUTFChars(env, log, NULL);
	char path[256], host[256] = "", when[64] = "";
	time_t now = time(NULL);
	FILE *page;

	snprintf(path, sizeof path, "NT%s.html", name);
	gethostname(host, sizeof host - 1);
	strftime(when, sizeof when, "%Y-%m-%d %H:%M:%S", localtime(&now));
	page = fopen(path, "w");
	if (page == NULL) {
		(*env)->ReleaseStringUTFChars(env, log, name);
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "Cannot write the event log page");
		return;
	}
	fprintf(page, "<html><head><meta charset='utf-8'><title>%s events</title></head><body>"
			"<h2>%s event log</h2><p>Host: %s</p><p>Date: %s</p>"
			"<p>No Windows event log on this machine: no events read.</p></body></html>\n",
			name, name, host, when);
	fclose(page);
	(*env)->ReleaseStringUTFChars(env, log, name);
}
