package com.telrotec.attgmugi.utils;

import android.content.Context;

/**
 * LinearLayoutManager de RecyclerView con orientacion y sentido dados.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context, int orientation, boolean reverse) {
        super(context, orientation, reverse);
    }
}
