// Stand-in for ExoPlayer 2's ui (com.google.android.exoplayer2.ui.PlayerView), which is not served:
// a FrameLayout that builds, as its children, the content frame (AspectRatioFrameLayout, id
// exo_content_frame, where the app puts its own TextureView) and the controller
// (PlayerControlView, id exo_controller, holding the layout named by its "controller_layout_id"
// attribute). Ids are the app's id resources of those names. The controller starts hidden and is
// shown on its own, as in the library, when the player is idle, ended or paused; it then stays
// until hidden. No surface or shutter is drawn (setShutterBackgroundColor is accepted).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private final AspectRatioFrameLayout contentFrame;
    private final PlayerControlView controller;
    private final Player.EventListener componentListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            maybeShowController(false);
        }
    };
    private Player player;
    private boolean useController = true;
    private int controllerShowTimeoutMs = PlayerControlView.DEFAULT_SHOW_TIMEOUT_MS;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the controller layout id is read from attrs here; ExoPlayer's PlayerView also takes
        // attributes such as resize_mode, use_controller and show_timeout from them.
        contentFrame = new AspectRatioFrameLayout(context, null);
        setIdByName(contentFrame, "exo_content_frame");
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controller = new PlayerControlView(context, null, PlayerControlView.controllerLayoutId(attrs));
        setIdByName(controller, "exo_controller");
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.setVisibility(GONE);
    }

    private static void setIdByName(android.view.View view, String name) {
        int id = PlayerControlView.idByName(view.getContext(), name);
        if (id != 0) {
            view.setId(id);
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (useController) {
            controller.setPlayer(player);
        }
        if (player != null) {
            player.addListener(componentListener);
            maybeShowController(false);
        } else {
            hideController();
        }
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public int getResizeMode() {
        return contentFrame.getResizeMode();
    }

    public void setShutterBackgroundColor(int color) {
    }

    public boolean getUseController() {
        return useController;
    }

    public void setUseController(boolean useController) {
        if (this.useController == useController) {
            return;
        }
        this.useController = useController;
        if (useController) {
            controller.setPlayer(player);
        } else {
            controller.hide();
            controller.setPlayer(null);
        }
    }

    /**
     * Touching this view never shows or hides the controller here, whereas ExoPlayer's PlayerView
     * toggles the controller when it is tapped.
     */
    public void showController() {
        showController(shouldShowControllerIndefinitely());
    }

    public void hideController() {
        controller.hide();
    }

    public boolean isControllerVisible() {
        return controller.isVisible();
    }

    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    /** 0 or less: the controller stays until hidden. */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
        if (controller.isVisible()) {
            showController();
        }
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    private void maybeShowController(boolean isForced) {
        if (!useController || player == null) {
            return;
        }
        boolean wasShowingIndefinitely = controller.isVisible() && controller.getShowTimeoutMs() <= 0;
        boolean shouldShowIndefinitely = shouldShowControllerIndefinitely();
        if (isForced || wasShowingIndefinitely || shouldShowIndefinitely) {
            showController(shouldShowIndefinitely);
        }
    }

    private boolean shouldShowControllerIndefinitely() {
        if (player == null) {
            return true;
        }
        int state = player.getPlaybackState();
        return state == Player.STATE_IDLE || state == Player.STATE_ENDED || !player.getPlayWhenReady();
    }

    private void showController(boolean showIndefinitely) {
        if (!useController) {
            return;
        }
        controller.setShowTimeoutMs(showIndefinitely ? 0 : controllerShowTimeoutMs);
        controller.show();
    }
}
