package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WebViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebViewFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the view id.
     */
    static final String ARG_VIEW_ID = "param1";

    private String mViewId;
    private WebView webview;
    private ProgressDialog progressDialog = null;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param viewId Parameter 1.
     * @return A new instance of fragment WebViewFragment.
     */
    public static Fragment newInstance(String viewId) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIEW_ID, viewId);
        fragment.setArguments(args);
        return fragment;
    }

    public WebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mViewId = getArguments().getString(ARG_VIEW_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        // Setup listening webview
        if (webview == null) {
            // Setup and the load happen while no WebView is held: the first time, and again for
            // a view made after onDestroyView let the old one go.
            webview = (WebView) view.findViewById(R.id.webView);
            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // Load up the webpage
            loadWebView();
        }
        return view;
    }

    public void loadWebView() {

        // A null original URL means nothing has loaded yet, so the page is loaded at most once
        // here.
        if (webview != null && webview.getOriginalUrl() == null) {
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    executeJavaScript();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Load errors are ignored
                }
            });
            // The URL comes from the config key "<viewId>_WebUrl". When it is missing or empty,
            // nothing loads and no progress dialog is shown.
            String url = AppConfig.getInstance().getString(mViewId + "_WebUrl");
            if (url != null && !url.isEmpty()) {
                // The dialog cannot be cancelled by the user; onPageFinished dismisses it.
                progressDialog = ProgressDialog.show(getActivity(), null, "Loading ...", true, false);
                webview.loadUrl(url);
            }
        }
    }

    public void executeJavaScript() {
        // Reads a comma-separated list from "<viewId>_htmlElementIdsToRemove". For example, "nav,
        // foot-er" becomes ["nav", "foot-er"].
        String allElementIds = AppConfig.getInstance().getString(mViewId + "_htmlElementIdsToRemove").trim();

        if (allElementIds.length() > 0) {

            String[] elementIds = allElementIds.replace(" ", "").split(",");

            StringBuilder jsToExecBuilder = new StringBuilder();
            jsToExecBuilder.append("javascript:(function() {");

            for (String elementId : elementIds) {
                String trimmedElId = elementId.trim();
                // Hyphens are removed so the name can form a JavaScript variable; "foot-er" gives
                // element_footer.
                String varName = trimmedElId.replace("-", "");

                // Check specifically for an id
                jsToExecBuilder.append("var element_" + varName + " = document.getElementById('" + trimmedElId + "');" +
                        " if (element_" + varName + " != null) element_" + varName + ".remove();");

                // Check also if there is a class with that name
                jsToExecBuilder.append("var ele_class_" + varName + " = document.getElementsByClassName('" + trimmedElId + "');" +
                        " if (ele_class_" + varName + ".length > 0) ele_class_" + varName + "[0].remove();");

                // Check also if there is a tag
                jsToExecBuilder.append("var ele_tag_" + varName + " = document.getElementsByTagName('" + trimmedElId + "');" +
                        " if (ele_tag_" + varName + ".length > 0) ele_tag_" + varName + "[0].remove();");
            }

            jsToExecBuilder.append("})();");
            String jsToExecute = jsToExecBuilder.toString();
            if (jsToExecute.length() > 0) {
                // Loading a javascript: URL runs the script in the page that is currently shown.
                webview.loadUrl(jsToExecute);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView goes with its view, and so does a loading dialog left showing.
        webview = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the webpage is seen, then user can go back a page if desired
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is consumed only while the page has history. Otherwise false lets
                // the activity handle back.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (webview.canGoBack()) {
                        webview.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
