/*
 * Shows either a remote page or a bundled HTML asset in a WebView. newInstance keeps the URL both
 * in a field and in the arguments. onCreateView binds the views, restores the URL from the
 * arguments when the field is null, and calls initUI, which picks the source. A non-empty URL
 * loads only while the device is online, and the empty view then stays hidden. When offline, the
 * empty view shows a no-connection message. An empty URL loads the asset read into a string.
 */
package com.pellenex.eld.webview;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.util.StringUtils;
import com.pellenex.eld.util.Utilities;
import com.pellenex.eld.widget.EmptyLayout;

import java.io.IOException;
import java.io.InputStream;

public class WebViewFragment extends Fragment {

    @BindView(R.id.webview)
    WebView mWebView;

    @BindView(R.id.empty_layout)
    View mEmptyView;
    /**
     * Rebuilt on each setupEmptyView call to fill mEmptyView's title, subtitle and icon.
     */
    EmptyLayout mEmptyLayout;
    private static final String ARG_URL = "url";

    /**
     * Set by newInstance and also stored in arguments, so it is restored after the fragment is
     * recreated by the system.
     */
    String mUrl;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.mUrl = url;
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, view);

        // A value already set by newInstance wins, and only a null field falls back to the
        // arguments bundle.
        if (mUrl == null && getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
        }

        initUI();

        return view;
    }

    private void initUI() {
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        mWebView.getSettings().setJavaScriptEnabled(true);

        // mUrl must be non-null by this point. An empty string chooses the bundled asset path
        // below.
        if (!mUrl.isEmpty()) {
            if (Utilities.isOnline(getActivity())) {
                mWebView.loadUrl(mUrl);
                // true hides the empty view once the load has started.
                setupEmptyView(true);
            } else {
                setupEmptyView(false);
            }
        } else {
            // No URL given: show the bundled terms page instead
            AssetManager assetManager = getActivity().getAssets();
            InputStream in;

            try {
                in = assetManager.open("terms.html", AssetManager.ACCESS_BUFFER);
                // The whole asset is read into memory and loaded with a null base URL, so relative
                // links inside it have nothing to resolve against.
                String str = StringUtils.convertStreamToString(in);
                in.close();
                mWebView.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
            } catch (IOException e) {
                // On a read failure the error is only printed and the WebView stays blank.
                e.printStackTrace();
            }
        }
    }

    /**
     * show refers to the page: true hides the empty view and false makes it visible. Either way a
     * new EmptyLayout fills it with the INVITATION text and icon.
     */
    public void setupEmptyView(boolean show) {
        mEmptyView.setVisibility(show ? View.GONE : View.VISIBLE);
        mEmptyLayout = new EmptyLayout(getActivity(), mEmptyView, EmptyLayout.EmptyViewType.INVITATION);
    }
}
