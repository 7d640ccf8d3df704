/*
 * Adds one MeTenderDetailData payload, "data", to whatever BaseModel holds; its accessors pass the
 * reference through unchanged.
 */
package com.obnovan.wzt.main.me.model;

import com.obnovan.wzt.base.BaseModel;

/**
 * 竞标
 */
public class MeTenderDetailResInfo extends BaseModel {

    private static final long serialVersionUID = 1L;

    private MeTenderDetailData data;

    public MeTenderDetailData getData() {
        return data;
    }

    public void setData(MeTenderDetailData data) {
        this.data = data;
    }

    
}
