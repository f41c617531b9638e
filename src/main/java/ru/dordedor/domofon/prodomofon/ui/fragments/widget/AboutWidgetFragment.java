/*
 * Shows a static widget page in a web view inside a pull-to-refresh layout, as one screen of the
 * main activity. onCreate records the screen id, and onCreateView inflates the layout and hands
 * the web view and refresh layout to a WebViewHandler. onActivityCreated hides the activity's
 * floating button, onStart sets the title, and onDestroy resets the handler.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import dev.zero.application.Utils;
import dev.zero.application.webview.WebViewHandler;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.databinding.FragmentAboutWidgetBinding;
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment;

public class AboutWidgetFragment extends AbstractFragment {
    private FragmentAboutWidgetBinding binding;
    private WebViewHandler webViewHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen id goes into the inherited field before any view exists.
        fragmentId = R.id.aboutWidgetFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_about_widget, container, false);
        // The refresh spinner takes its colour from the accent colour resource.
        binding.refreshLayout.setColorSchemeColors(Utils.getColor(getContext() , R.color.colorAccent));
        // The handler gets the web view, the page address, a flag and the refresh layout, and it
        // is kept until onDestroy resets it.
        webViewHandler = new WebViewHandler(requireContext() , binding.aboutWebView,
                "https://intercom.example/statics/widget.html", true,
                binding.refreshLayout);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpFloatingButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set in onStart rather than once, so it is applied again each time the
        // screen becomes visible.
        setUpToolbar();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The handler is reset before the superclass tears the fragment down.
        webViewHandler.reset();
        super.onDestroy();
    }

    public void setUpToolbar(){
        getMainActivity().setTitle(R.string.widget_screen_title);
    }

    public void setUpFloatingButton(){
        getMainActivity().hideFab();
    }
}
