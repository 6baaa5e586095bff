/*
 * Hosts one ad view at a time inside a scroll-bar-free FrameLayout, which is created on the main
 * handler and exposed through getView for AdBannerLayout to attach. showAd replaces any previous
 * ad and destroys its callback. It then sizes the frame either at once from the requested dp size
 * or, with no size given, from the ad's own measured size after its first layout pass, when it
 * also reports onShown.
 */
package by.pellevan.med.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import by.pellevan.med.async.MainHandler;
import by.pellevan.med.common.ContextReference;

public final class AdBannerView implements AdViewContainer {
    private final ContextReference _context;

    private InnerView _view;

    public AdBannerView(final ContextReference context, final MainHandler mainLoopHandler) {
        _context = context;

        mainLoopHandler.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        _view = new InnerView(_context.getAppContext());
    }

    private static class InnerView extends FrameLayout {
        public InnerView(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(false);
        }
    }//class

    private AdViewCallback _adViewCallback;

    @Override
    public void showAd(final View adView, final Params params, final AdViewCallback adViewCallback) {
        // Destroys the previous ad's callback before storing the new one, so only the latest shown
        // ad keeps a live callback.
        if (_adViewCallback != null)
            _adViewCallback.destroy();
        _adViewCallback = adViewCallback;
        _view.removeAllViews();
        final Activity activity = _context.getActivity();
        if (params.hasSize() && activity != null) {
            // The frame's layout params are RelativeLayout ones because AdBannerLayout adds the
            // frame to a RelativeLayout. For example, 320x50 dp at density 2.0 gives 640x100 px.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) _view.getLayoutParams();
            layoutParams.width = params.getRealWidth(activity);
            layoutParams.height = params.getRealHeight(activity);
            _view.setLayoutParams(layoutParams);
        }

        adView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself at once, so the size copy and onShown happen for the first layout
                // pass only.
                adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!params.hasSize()) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _view.getLayoutParams();
                    params.width = adView.getWidth();
                    params.height = adView.getHeight();
                    _view.setLayoutParams(params);
                }
                if (adViewCallback != null)
                    adViewCallback.onShown(adView);
            }
        });
        _view.addView(adView, getLayoutParams(adView, params));
    }

    /**
     * Shared by every added ad: each ad wraps its content and is centered in the frame.
     */
    private static final FrameLayout.LayoutParams wrapAndCenter = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER);

    private FrameLayout.LayoutParams getLayoutParams(View adView, Params params) {
        return wrapAndCenter;
    }

    View getView() {
        return _view;
    }
}//class
