// Stand-in for the Xiaomi push SDK's LoggerInterface (com.xiaomi.channel.commonutils.logger), written from the
// app's callers only.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

	void setTag(String tag);

	void log(String content, Throwable t);

	void log(String content);
}
