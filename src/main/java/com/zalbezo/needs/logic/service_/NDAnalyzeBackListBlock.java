package com.zalbezo.needs.logic.service_;

import com.zalbezo.needs.base.NDCommonResult;

import java.util.List;

/**
 * 处理接口返回列表数据回调
 */
public interface NDAnalyzeBackListBlock<T> {

    //接口返回数据信息
    void OnAnalyzeBackBlock(NDCommonResult commonResult, List<T> data);
}
