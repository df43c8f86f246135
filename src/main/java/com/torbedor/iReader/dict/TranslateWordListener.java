package com.torbedor.iReader.dict;

import android.view.View;

/**
 * 词典插件查词的回调: 结果为释义数据或插件自绘的 View, 失败时 TranslateError
 */
public interface TranslateWordListener {
    void TranslateOk(DictParaphrasisInfo info);

    void TranslateOk(View view);

    void TranslateError();
}
