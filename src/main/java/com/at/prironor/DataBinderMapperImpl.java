package com.at.prironor;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

/**
 * Data binding mapper with no layout-specific overrides declared in this class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    static {
        new SparseIntArray(0);
    }
}
