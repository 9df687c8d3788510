// Stand-in for the QQ open SDK's UiError, written from the app's callers (they only receive it).
package com.tencent.tauth;

public class UiError {
}
