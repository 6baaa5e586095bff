/*
 * Overlays the activity's content with a full-size RelativeLayout and places one banner view in it
 * by gravity, moving, swapping or hiding it on request. The constructor and every public method
 * post their work through the MainHandler. The constructor's task creates _layout and attaches it,
 * so the tasks posted later assume that one has already run.
 */
package by.pellevan.med.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import by.pellevan.med.BannerPosition;
import by.pellevan.med.async.MainHandler;

public final class AdBannerLayout
{
    private final Activity _activity;
    private final MainHandler _mainHandler;

    public AdBannerLayout(final Activity activity, final BannerPosition position, final MainHandler mainHandler)
    {
        _activity = activity;
        _mainHandler = mainHandler;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                initLayout();
                doSetPosition(position);
            }
        });
    }

    /**
     * Detaches the layout from its current parent first, because Android rejects adding a view
     * that already has a parent. This lets setPosition run it again to move the banner. The parent
     * is the activity's content frame that addContentView attached the layout to.
     */
    private void doSetPosition(final BannerPosition position)
    {
        FrameLayout bannerLayoutParent = (FrameLayout) _layout.getParent();
        if (bannerLayoutParent != null)
            bannerLayoutParent.removeView(_layout);

        // Maps the position to RelativeLayout gravity. For example, BottomCenter gives BOTTOM |
        // CENTER_HORIZONTAL, so the banner sits centered on the bottom edge. Values not listed
        // fall back to NO_GRAVITY.
        int gravity;
        switch (position)
        {
            case TopLeft:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case TopCenter:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case TopRight:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case BottomLeft:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case BottomCenter:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case BottomRight:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case Centered:
                gravity = Gravity.CENTER;
                break;
            default:
                gravity = Gravity.NO_GRAVITY;
                break;
        }

        _layout.setGravity(gravity);

        // Match-parent size makes the layout cover the whole content area, so the gravity above
        // can place the banner anywhere in it.
        _activity.addContentView(_layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void initLayout()
    {
        _layout = new RelativeLayout(_activity);
    }

    public void setPosition(final BannerPosition position)
    {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doSetPosition(position);
            }
        });
    }

    public void setView(final AdBannerView view)
    {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clears the old child so the layout holds at most one banner view.
                _layout.removeAllViews();
                _layout.addView(view.getView());
            }
        });
    }

    private RelativeLayout _layout;
    /**
     * Starts true, as a new layout is shown.
     */
    private boolean _visible = true;

    public void setVisibility(final boolean val)
    {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ignores a repeat call with the current value, so the layout's visibility is only
                // touched on a change.
                if (_visible == val)
                    return;
                _visible = val;

                updateVisibility();
            }
        });
    }

    private void updateVisibility()
    {
        _layout.setVisibility(_visible ? View.VISIBLE : View.GONE);
    }
}
