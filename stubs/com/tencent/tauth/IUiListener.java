// Stand-in for the QQ SDK (com.tencent.tauth): result listener. Not the real library.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object o);

    void onError(UiError e);

    void onCancel();
}
