/*
 * Callback interface that reports a clicked view together with its int position.
 */
package com.tordaria.nzpsurvey;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int pos);
}
