// Stand-in for materialscrollbar's Indicator: a plain view shown beside the scroll bar.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.view.View;

public class Indicator extends View {
    public Indicator(Context context) {
        super(context);
    }
}
