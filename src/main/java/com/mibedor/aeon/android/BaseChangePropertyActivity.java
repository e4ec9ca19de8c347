/*
 * A base activity for screens whose toolbar carries a location spinner. setupToolbar inflates the
 * spinner, fills it from the aeon_locations string array through StoreLocationAdapter, and shows a
 * message dialog when any entry other than the first is selected. The dialog is built on first use
 * and reused after that, and onPause dismisses it. onResume and onPause also report the activity
 * to Wander.
 */
package com.mibedor.aeon.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibedor.android.ToolbarActivity;
import com.mibedor.android.ui.TCCGSpinner;
import com.mibedor.android.util.ColorUtil;
import com.mibedor.android.util.FontUtil;
import com.mibedor.wander.Wander;

public abstract class BaseChangePropertyActivity extends ToolbarActivity implements TCCGSpinner.OnSpinnerEventsListener {

    /**
     * Created lazily by showOnlyMidValleyDialog and kept for reuse; it stays null until the dialog
     * is first shown.
     */
    private AlertDialog onlyMidValleyDialog;

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        addLocationSpinner(toolbar);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the Wander.onActivityPaused call in onPause.
        Wander.onActivityResumed(BaseChangePropertyActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause so the dialog does not stay up over an activity that is leaving the
        // foreground.
        hideOnlyMidValleyDialog();
        Wander.onActivityPaused(BaseChangePropertyActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void showOnlyMidValleyDialog() {
        if (onlyMidValleyDialog == null) {
            // Built and shown in one chain, since show() returns the dialog; it is kept so that
            // later calls only show it again.
            onlyMidValleyDialog = new AlertDialog.Builder(BaseChangePropertyActivity.this)
                    .setMessage(getResources().getString(R.string.only_mid_valley_body))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the field, which has been assigned by the time the button can
                            // be clicked.
                            onlyMidValleyDialog.dismiss();
                        }
                    }).show();
        } else {
            onlyMidValleyDialog.show();
        }
    }

    private void hideOnlyMidValleyDialog() {
        if (onlyMidValleyDialog != null)
            onlyMidValleyDialog.dismiss();
    }

    private void addLocationSpinner(Toolbar toolbar) {
        TCCGSpinner vlSpinner = (TCCGSpinner) getLayoutInflater().inflate(R.layout.view_location_spinner, null);
        vlSpinner.setEnableSameSelectionNotify(true);
        // The activity passes itself as the spinner's listener, which is why it implements
        // TCCGSpinner.OnSpinnerEventsListener.
        vlSpinner.setmListener(this);
        vlSpinner.setAdapter(new StoreLocationAdapter(this, getResources().getStringArray(R.array.aeon_locations)));
        vlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the only entry that does not open the dialog.
                if (position > 0)
                    showOnlyMidValleyDialog();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Wrap-content params make the spinner only as wide as its content inside the toolbar.
        Toolbar.LayoutParams lParam = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        toolbar.addView(vlSpinner, lParam);
    }

    /**
     * Draws the collapsed spinner as centred white bold text followed by an arrow, and each
     * drop-down row as padded bold text.
     */
    private class StoreLocationAdapter extends ArrayAdapter<String> {

        public StoreLocationAdapter(Context context, String[] objects) {
            super(context, android.R.layout.simple_spinner_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is returned unchanged. A new view shows the text of item 0, whatever
            // position is passed, followed by the arrow image.
            LinearLayout spinnerView = (LinearLayout) convertView;
            if (spinnerView == null) {
                spinnerView = new LinearLayout(getContext());
                spinnerView.setGravity(Gravity.CENTER);
                TextView tv = new TextView(getContext());
                tv.setTextColor(Color.WHITE);
                tv.setTypeface(FontUtil.getFont(getContext(), Font.BOLD.fileName));
                tv.setText(getItem(0));
                spinnerView.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                ImageView iv = new ImageView(getContext());
                iv.setImageResource(R.drawable.arrow);
                LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The arrow is set apart from the text by the location_spinner_arrow_padding
                // dimension and pushed down by the top-margin dimension.
                lParam.setMargins(getResources().getDimensionPixelOffset(R.dimen.location_spinner_arrow_padding),
                        getResources().getDimensionPixelOffset(R.dimen.location_spinner_arrow_top_margin), 0, 0);
                spinnerView.addView(iv, lParam);
            }
            return spinnerView;

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled row skips only the styling; its text is always reset to the item at
            // position.
            TextView dropDownView = (TextView) convertView;
            if (dropDownView == null) {
                dropDownView = new TextView(getContext());
                dropDownView.setTypeface(FontUtil.getFont(getContext(), Font.BOLD.fileName));
                dropDownView.setTextColor(ColorUtil.color(getContext(), R.color.AeonTextColor));
                int padding = getResources().getDimensionPixelSize(R.dimen.location_spinner_dd_text_padding);
                dropDownView.setPadding(padding, padding, padding, padding);
            }
            dropDownView.setText(getItem(position));
            return dropDownView;
        }
    }
}
