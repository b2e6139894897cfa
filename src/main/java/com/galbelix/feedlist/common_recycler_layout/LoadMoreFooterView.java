/*
 * A list footer row that shows a spinner and a text according to FooterState. Every state change
 * goes through updateView, which sets the row's visibility, the spinner and the text. A tap goes
 * to the FooterListener: onLoadMore when idle, onRetry after an error, and nothing when the footer
 * is disabled or has no listener. The idle and full texts start from string resources and can be
 * replaced.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbelix.feedlist.R;

/**
 * The list's last row: a spinner and a text for the load-more state. A tap while idle asks the
 * FooterListener for the next page, a tap after an error asks it to retry (both only while
 * enabled).
 */
public class LoadMoreFooterView extends FrameLayout {

    public enum FooterState {
        /**
         * gone removes the row's space; invisible keeps its height but hides it.
         */
        idle, loading, gone, full, error, invisible
    }

    public interface FooterListener {
        /**
         * The boolean results are not read by this view.
         */
        boolean onRetry();

        boolean onLoadMore();
    }

    /**
     * A footer listener whose retry loads the next page again.
     */
    public interface LoadMoreListener extends FooterListener {
        @Override
        default boolean onRetry() {
            return onLoadMore();
        }
    }

    private final View progressView;
    private final TextView textView;
    private FooterState status = FooterState.idle;
    private FooterListener footerListener;
    private boolean enable = true;
    private String idleText;
    private String fullText;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this FrameLayout, so the inflated views become its children.
        LayoutInflater.from(context).inflate(R.layout.layout_load_more_footer, this, true);
        progressView = findViewById(R.id.footer_progress);
        textView = findViewById(R.id.footer_text);
        idleText = context.getString(R.string.footer_idle_text);
        fullText = context.getString(R.string.footer_full_text);
        // RecyclerView layout params let the view be added as a full-width list row.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> onFooterClick());
        // Shows the initial idle state.
        updateView();
    }

    private void onFooterClick() {
        if (!enable || footerListener == null) {
            return;
        }
        // Taps while loading, full, gone or invisible do nothing.
        if (status == FooterState.idle) {
            footerListener.onLoadMore();
        } else if (status == FooterState.error) {
            footerListener.onRetry();
        }
    }

    public void setStatus(FooterState status) {
        // No check for an unchanged state; the view is refreshed every time.
        this.status = status;
        updateView();
    }

    public FooterState getStatus() {
        return status;
    }

    /**
     * Taps are ignored while disabled; the state is still shown.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setFooterListener(FooterListener footerListener) {
        this.footerListener = footerListener;
    }

    /**
     * Shown while idle; an empty text shows nothing then.
     */
    public void setIdleText(String idleText) {
        this.idleText = idleText;
        updateView();
    }

    public String getIdleText() {
        return idleText;
    }

    /**
     * Shown when there is no more data.
     */
    public void setFullText(String fullText) {
        this.fullText = fullText;
        updateView();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    private void updateView() {
        setVisibility(status == FooterState.gone ? GONE : status == FooterState.invisible ? INVISIBLE : VISIBLE);
        progressView.setVisibility(status == FooterState.loading ? VISIBLE : GONE);
        String text;
        switch (status) {
            case loading:
                // The loading and error texts always come from resources; only the idle and full
                // texts can be set.
                text = getContext().getString(R.string.footer_loading_text);
                break;
            case error:
                text = getContext().getString(R.string.footer_error_text);
                break;
            case full:
                text = fullText;
                break;
            default:
                text = idleText;
                break;
        }
        textView.setText(text);
        // A null or empty text hides the TextView, so an empty full text leaves a blank row that
        // still takes space.
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
