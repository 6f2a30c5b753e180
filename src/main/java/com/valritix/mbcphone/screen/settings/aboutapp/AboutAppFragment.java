/*
 * Shows the About screen: a title, the app version and an HTML body in a WebView, under a toolbar
 * set as the host activity's action bar. The HTML comes from a themed string resource when one is
 * returned, and from a bundled asset page otherwise. The view is built whenever the host either
 * does not implement ActivityStateHolder or reports that its state is intact; otherwise no view is
 * returned.
 */
package com.valritix.mbcphone.screen.settings.aboutapp;

import app.util.ThemeUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;

public class AboutAppFragment extends Fragment {

    @BindView(com.valritix.mbcphone.siab.R.id.title)
    TextView title;
    @BindView(R.id.version_text)
    TextView versionText;
    @BindView(R.id.about_html)
    WebView aboutWebView;

    public AboutAppFragment() {
        super();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!(requireActivity() instanceof ActivityStateHolder) || !((ActivityStateHolder) requireActivity()).isStateLost()) {
            Context context = inflater.getContext();
            // A null result selects the bundled asset page below instead.
            String aboutHtml = ThemeUtils.getStyledString(context, R.string.key_aboutText);
            View fragment = inflater.inflate(R.layout.fragment_about_app, container, false);
            // Must run before the setText and load calls, which use the fields it fills.
            ButterKnife.bind(this, fragment);

            title.setText(R.string.about_app);
            versionText.setText(formatVersion(context));
            if (aboutHtml != null) {
                // With null encoding, loadData treats the string as plain HTML text rather than
                // base64; the charset is given in the MIME type.
                aboutWebView.loadData(aboutHtml, "text/html; charset=UTF-8", null);
            } else {
                aboutWebView.loadUrl("file:///android_asset/about-ru.html");
            }

            // The toolbar setup needs requireActivity() to be an AppCompatActivity.
            Toolbar toolbar = fragment.findViewById(R.id.toolbar);
            ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ThemeUtils.tintActionBarBackIcon((AppCompatActivity) requireActivity());

            return fragment;
        }
        return null;
    }

    /**
     * Форматирование версии приложения в виде 1.1.0.2
     */
    private String formatVersion(Context context) {
        String[] ver = "4.1.1.17".split("\\.");
        return context.getString(R.string.app_version_text,
            ver.length >= 1 ? ver[0] : "",
            ver.length >= 2 ? ver[1] : "0",
            ver.length >= 3 ? ver[2] : "0",
            ver.length >= 4 ? ver[3] : "0"
        );
    }
}
