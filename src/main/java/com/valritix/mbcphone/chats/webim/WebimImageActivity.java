/*
 * Shows a single image in a zoomable view and offers a share-icon toolbar action that saves it as
 * a download. The image is the data URI of the launching intent. onStart reads that URI each time
 * the activity becomes visible and shows a dialog while Glide loads the image. The dialog is
 * dismissed once the image is ready; a failed load or a missing URI shows a toast and closes the
 * screen. Saving uses the imageUri field set in onStart, so it relies on onStart having run. On
 * API 23 and above, if the storage-write permission is missing, saving first requests it, and
 * onRequestPermissionsResult retries the save once it is granted.
 */
package com.valritix.mbcphone.chats.webim;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.activities.BaseActivity;
import com.valritix.mbcphone.siab.R;
import com.bumptech.glide.load.DataSource;
import com.ortiz.touchview.TouchImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.ThemeUtils;

public class WebimImageActivity extends BaseActivity {

    /**
     * Assigned only in onStart from the intent data and passed unchanged to the download in
     * saveImage.
     */
    private Uri imageUri = null;

    /**
     * Made visible in onResourceReady once Glide has a drawable for it.
     */
    private TouchImageView imageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webim_activity_image);

        // Installs the toolbar as the support action bar, so the share item from
        // onCreateOptionsMenu and the up arrow handled in onOptionsItemSelected are shown on it.
        setupToolbar();

        imageView = findViewById(R.id.imageView);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar may return null, hence the check. The up arrow is shown, the home
        // icon and the title are hidden, and the back icon is tinted to the theme.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            ThemeUtils.tintActionBarBackIcon(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Reuses a one-item menu and replaces its icon with the share icon. The tint is applied to
        // the drawable returned after setIcon, so these two steps must stay in this order.
        getMenuInflater().inflate(R.menu.single_action, menu);
        MenuItem item = menu.findItem(R.id.main_action);

        item.setIcon(R.drawable.ic_share);
        ThemeUtils.tintDrawable(this, item.getIcon());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // After the main action saves, it falls through to super. Home returns true straight away
        // without calling super.
        switch (id) {
            case R.id.main_action:
                saveImage();
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void saveImage() {
        // The runtime check runs only on API 23 (M) and later; earlier versions skip straight to
        // the download. Request code 1 is not inspected when the result comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                                                                                             .PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                },
                1);
        } else {
            // The same formatted string, filled with the current epoch milliseconds, serves as
            // both the file name and the download title, so saves made at different milliseconds
            // get different names.
            String title = getString(R.string.def_image_name, System.currentTimeMillis());
            boolean result = FileUtils.enqueueDownload(this, imageUri, title, title);

            // The toast reports whichever outcome FileUtils.enqueueDownload returned.
            showToast(result ? getString(R.string.saving_image, title) : getString(R.string.saving_failed));
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any request code is accepted. Only one permission is ever requested, so the first result
        // is the storage one. An empty result, as when the prompt is cancelled, or a denial does
        // nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveImage();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs in onStart rather than onCreate, so the image is loaded again every time the
        // activity comes back to the foreground.
        Intent intent = getIntent();
        if (intent != null) {
            imageUri = intent.getData();
            if (imageUri != null) {
                // The dialog stays up until onResourceReady dismisses it; on failure the activity
                // finishes instead.
                DialogUtils.showDefaultConfirmDialog(this);

                // Uses a black placeholder and no crossfade, and skips Glide's memory cache so the
                // image is decoded again instead of being reused from memory.
                Glide.with(this).load(imageUri).apply(new RequestOptions().placeholder(android.R.color.black).dontAnimate().skipMemoryCache(true))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(final GlideException e, final Object model,
                                    final Target<Drawable> target, final boolean
                                    isFirstResource) {
                                showToast(getString(R.string.saving_failed));
                                finish();
                                // Returning true tells Glide the failure is handled, so it does
                                // not apply an error drawable to the target.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(
                                    final Drawable resource,
                                    final Object model,
                                    final Target<Drawable> target,
                                    final DataSource dataSource,
                                    final boolean isFirstResource) {
                                DialogUtils.dismissConfirmationDialog(WebimImageActivity.this);

                                imageView.setVisibility(View.VISIBLE);

                                // Returning false lets Glide go on to put the drawable into
                                // imageView.
                                return false;
                            }
                        })
                        .into(imageView);
            } else {
                // With no URI there is nothing to show or save, so the screen closes.
                showToast(getString(R.string.saving_failed));
                finish();
            }
        }
    }

    private void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
