// Stands in for the device's zoom buttons (android.widget.ZoomButtonsController): keeps the listener
// and the visible and enabled state, and lets a test press the buttons.
package uk.co.rentarel.touchcalendar.phone;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Constructor, auto-dismiss, zoom-speed and focusable calls do nothing in this stub, so the
 * buttons never hide themselves after a delay as Android's controller does when auto-dismiss is
 * on.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController {

    private ZoomButtonsController.OnZoomListener listener;
    private boolean visible;
    private boolean zoomInEnabled;
    private boolean zoomOutEnabled;

    @Implementation
    protected void __constructor__(View ownerView) {
    }

    @Implementation
    protected void setOnZoomListener(ZoomButtonsController.OnZoomListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void setVisible(boolean visible) {
        if (visible == this.visible) {
            return;
        }
        this.visible = visible;
        if (listener != null) {
            listener.onVisibilityChanged(visible);
        }
    }

    @Implementation
    protected boolean isVisible() {
        return visible;
    }

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
        zoomInEnabled = enabled;
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
        zoomOutEnabled = enabled;
    }

    @Implementation
    protected void setAutoDismissed(boolean autoDismissed) {
    }

    @Implementation
    protected void setZoomSpeed(long speed) {
    }

    @Implementation
    protected void setFocusable(boolean focusable) {
    }

    public boolean isZoomInEnabled() {
        return zoomInEnabled;
    }

    public boolean isZoomOutEnabled() {
        return zoomOutEnabled;
    }

    public void simulateZoomInButtonClick() {
        if (zoomInEnabled && listener != null) {
            listener.onZoom(true);
        }
    }

    public void simulateZoomOutButtonClick() {
        if (zoomOutEnabled && listener != null) {
            listener.onZoom(false);
        }
    }
}
