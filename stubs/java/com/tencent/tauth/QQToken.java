// Stand-in for the QQ SDK's token type (what Tencent.getQQToken() returns and WPA takes), written from the
// app's callers only.
package com.tencent.tauth;

public class QQToken {
}
