/*
 * Static helpers that add a tappable logo to a Toolbar, either alone or grouped with a back arrow.
 * Each sits on a translucent dark background and is wired to the caller's click listener.
 */
package com.mibedor.aeon.android;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibedor.android.util.DimensionUtil;
import com.mibedor.android.util.UIUtil;

public class ToolbarHelper {

    public static void addMenuWithLogo(Context context, View.OnClickListener onClickListener, Toolbar toolbar){
    }

    public static void addLogo(Context context, View.OnClickListener onClickListener, Toolbar toolbar){

        ImageView logoView = new ImageView(context);
        logoView.setImageResource(R.drawable.logo);
        // The background is translucent black, so it darkens the toolbar behind the logo without
        // hiding it.
        UIUtil.setBackground(logoView, Color.parseColor("#33000000"), 0);
        logoView.setOnClickListener(onClickListener);
        // Wrap-content width and match-parent height make the logo span the toolbar's full height.
        logoView.setLayoutParams(new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Paddings are given in dp, converted to pixels and then truncated by the int cast: 9.5 dp
        // on the left and 4 dp on the right.
        logoView.setPadding((int)DimensionUtil.convertDpToPixel(9.5f,context),
                0,
                (int)DimensionUtil.convertDpToPixel(4f,context),
                0);

        toolbar.addView(logoView);

    }

    public static void addLogoWithBack(Context context, View.OnClickListener onClickListener, Toolbar toolbar){

        // A single horizontal group holds both the arrow and the logo, so one listener and one
        // background cover both.
        LinearLayout backPlusLogo = new LinearLayout(context);
        backPlusLogo.setPadding((int)DimensionUtil.convertDpToPixel(3.5f,context),
                0,
                (int)DimensionUtil.convertDpToPixel(4f,context),
                0);
        
        backPlusLogo.setOrientation(LinearLayout.HORIZONTAL);
        backPlusLogo.setOnClickListener(onClickListener);
        UIUtil.setBackground(backPlusLogo, Color.parseColor("#33000000"), 0);
        ImageView backView = new ImageView(context);
        backView.setImageResource(R.drawable.ic_ab_back_holo_dark_am);
        backPlusLogo.addView(backView);

        backPlusLogo.setGravity(Gravity.CENTER);
        backView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView logoView = new ImageView(context);
        // A 2 dp left padding separates the logo from the arrow.
        logoView.setPadding((int)DimensionUtil.convertDpToPixel(2f,context),0,0,0);
        logoView.setImageResource(R.drawable.logo);

        backPlusLogo.setGravity(Gravity.CENTER);
        backView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        backPlusLogo.addView(logoView);

        // The group fills the toolbar's height and is only as wide as the arrow and the logo plus
        // their padding.
        Toolbar.LayoutParams lParam = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);

        toolbar.addView(backPlusLogo, lParam);

    }
}
