package com.zalbezo.needs.logic.service_;

import com.zalbezo.needs.base.NDCommonResult;

/**
 * 处理接口返回数据回调
 */
public interface NDAnalyzeBackBlock<T> {

    //接口返回数据信息
    void OnAnalyzeBackBlock(NDCommonResult commonResult, T data);
}
