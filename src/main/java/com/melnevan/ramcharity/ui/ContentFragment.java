package com.melnevan.ramcharity.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevan.ramcharity.R;

/**
 * Fragment twin of TopBannerActivity: the layout given to the constructor includes
 * @layout/top_banner, whose views are bound after inflation. initView is then called with the
 * inflated root, every time the view is (re)created.
 */
public abstract class ContentFragment extends Fragment implements OnClickListener {
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    private int layoutResId = 0;
    private int titleResId = 0;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView rightText;
    private TextView titleText;

    public ContentFragment() {
    }

    public ContentFragment(int layoutResId, int titleResId) {
        this.layoutResId = layoutResId;
        this.titleResId = titleResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(layoutResId, container, false);
        initNavBar(contentView.findViewById(R.id.top_banner_layout));
        initView(contentView);
        return contentView;
    }

    protected abstract void initView(View contentView);

    protected void initNavBar(View contentView) {
        leftImage = (ImageView) contentView.findViewById(R.id.banner_left_button);
        TextView leftText = (TextView) contentView.findViewById(R.id.banner_left_text);
        rightImage = (ImageView) contentView.findViewById(R.id.banner_right_button);
        rightText = (TextView) contentView.findViewById(R.id.banner_right_text);
        titleText = (TextView) contentView.findViewById(R.id.banner_title);

        leftImage.setOnClickListener(this);
        leftText.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        rightText.setOnClickListener(this);

        // A tab has nothing to go back to, so the left button is hidden until a subclass shows it.
        leftImage.setVisibility(View.INVISIBLE);
        if (titleResId != 0) {
            titleText.setText(titleResId);
        }
    }

    public void showRightButton() {
        rightImage.setVisibility(View.VISIBLE);
    }

    public void showLeftButton() {
        leftImage.setVisibility(View.VISIBLE);
    }

    public void showRightText() {
        rightText.setVisibility(View.VISIBLE);
    }

    public void hideRightText() {
        rightText.setVisibility(View.INVISIBLE);
    }

    /**
     * Public because MainActivity calls it on the current tab's fragment, whose view may not have
     * been created yet.
     */
    public void setLeftButtonImage(int drawableId) {
        if (leftImage != null) {
            leftImage.setImageResource(drawableId);
        }
    }

    public void setRightButtonImage(int drawableId) {
        rightImage.setImageResource(drawableId);
    }

    public void setTitle(int titleId) {
        titleText.setText(titleId);
    }

    public void setRightText(int strid) {
        rightText.setText(strid);
    }

    public void setLeftClick(View.OnClickListener l) {
        leftClickListener = l;
    }

    public void setRightClick(View.OnClickListener l) {
        rightClickListener = l;
    }

    /**
     * The title then reaches onClick, where a subclass handles R.id.banner_title.
     */
    public void setTitltClick() {
        titleText.setOnClickListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.banner_left_button:
            case R.id.banner_left_text:
                if (leftClickListener != null) {
                    leftClickListener.onClick(view);
                }
                break;
            case R.id.banner_right_button:
            case R.id.banner_right_text:
                if (rightClickListener != null) {
                    rightClickListener.onClick(view);
                }
                break;
        }
    }
}
