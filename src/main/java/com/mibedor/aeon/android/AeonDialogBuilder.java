/*
 * A dialog builder that, on construction, gives both the title and the divider the AeonOrange
 * color resource.
 */
package com.mibedor.aeon.android;

import android.content.Context;

import com.mibedor.android.ui.CustomDialogBuilder;
import com.mibedor.android.util.ColorUtil;

public class AeonDialogBuilder extends CustomDialogBuilder {

    public AeonDialogBuilder(Context context) {
        super(context);
        setTitleColor(ColorUtil.color(context, R.color.AeonOrange)).setDividerColor(
                ColorUtil.color(context, R.color.AeonOrange));
    }
}
