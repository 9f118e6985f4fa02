/*
 * Shows one package, its name and its item list through a PackageAdapter, taken from a serialized
 * PACKAGE object passed in the launching intent; the back image finishes the screen.
 */
package com.braneza.marathon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.adapter.PackageAdapter;
import com.braneza.marathon.protocol.PACKAGE;

import framework.foundation.BaseActivity;

public class PackageItemActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the serialized package, which senders must use. In the cast in init,
     * PACKAGE names the protocol type, while the argument resolves to this string constant.
     */
    public static final String PACKAGE = "package";

    private ImageView      mBack;
    private ImageView      mRight;
    private TextView       mTitle;

    private TextView       mPackageTitle;
    private ListView       mListView;

    private PACKAGE     mPackage;

    private PackageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packageitem_activity);

        init();
    }

    private void init() {

        mPackage = (PACKAGE) getIntent().getSerializableExtra(PACKAGE);

        mBack = (ImageView) findViewById(R.id.top_view_back_img);
        mRight = (ImageView) findViewById(R.id.top_view_right_icon);
        mTitle = (TextView) findViewById(R.id.top_view_title);

        mPackageTitle = (TextView) findViewById(R.id.package_name);
        mListView = (ListView) findViewById(R.id.package_listview);

        mBack.setOnClickListener(this);

        mTitle.setText("所需物品");
        mTitle.setVisibility(View.VISIBLE);

        // Without the extra, getSerializableExtra returns null. The screen then keeps its title
        // but shows no package name and sets no adapter, so the list stays empty.
        if (mPackage != null) {
            mPackageTitle.setText(mPackage.name);
            mAdapter = new PackageAdapter(this, mPackage.list);
            mListView.setAdapter(mAdapter);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.top_view_back_img:
                finish();
                break;
            default:
                break;
        }
    }

}
