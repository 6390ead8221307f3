// Stands in for the result holder the Play Games API hands its load callbacks
// (play-services-games is not served here); a test may implement it.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Result;

/**
 * Receives the result of a Games API call.
 */
public interface e_2 {
    void setResult(Result result);
}
