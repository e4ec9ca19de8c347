package com.mibedor.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.mibedor.aeonbig.R;

/**
 * An activity whose layout holds a Toolbar (id toolbar), used as its action bar and handed to
 * the subclass to fill.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

	protected Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResource());
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		setupToolbar(mToolbar);
	}

	protected abstract int getLayoutResource();

	protected void setupToolbar(Toolbar toolbar) {
	}
}
