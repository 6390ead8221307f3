/*
 * A booster button inflated from a layout, with an icon and a count badge read from saved data.
 * init must run first. It records the type, inflates the layout into this view, finds the icon and
 * count views, places the badge at the bottom right, loads the shake animation and applies the
 * initial state. setState, also reached through update, reads the stored count again, switches the
 * icon and hides the badge when the count is zero. It shakes the button only when isClick is true.
 */
package com.obbevel.blockouthd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbevel.blockouthd.BoosterType;
import com.obbevel.blockouthd.R;
import com.obbevel.blockouthd.SavesHandler;
import com.obbevel.common.ui.AutoResizeTextViewNew;

public class BoosterButton extends RelativeLayout
{
    public static final String HINT_TAG = "HINT";
    public static final String VIDEO_TAG = "VIDEO";
    private ImageView mBooster;
    private AutoResizeTextViewNew mCount;

    private View mView;
    private SavesHandler mSaves;
    private Animation mShakeAnimation;

    private BoosterType mType;

    public BoosterButton(Context context)
    {
        super(context);
    }

    public BoosterButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public BoosterButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void init(Context context, int size, BoosterType type)
    {
        mType = type;

        LayoutInflater li = LayoutInflater.from(context);
        mView = li.inflate(R.layout.booster, this, true);

        mSaves = new SavesHandler(context, "blockouthd");

        mBooster = (ImageView)mView.findViewById(R.id.booster);
        // Only Flash sets a content description; other types leave it unset.
        switch (mType)
        {
            case Flash:
                mBooster.setContentDescription(context.getString(R.string.flash));
                break;
        }

        mCount = (AutoResizeTextViewNew)mView.findViewById(R.id.count);

        // The badge is half the size wide and a third of it tall; for example, size 120 gives a 60
        // by 40 badge.
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(size / 2, size / 3);
        l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mCount.setLayoutParams(l);

        mShakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);

        setState(false);
    }

    public void setState(boolean isClick)
    {
        // mType is set only by init, so this needs init to have run; for any type other than Flash
        // nothing changes.
        switch (mType)
        {
            case Flash:
                final int flashCount = mSaves.getFlashBoosterCount();
                // At zero the icon switches to the button_flash_ad drawable.
                mBooster.setImageResource(flashCount > 0 ? R.drawable.button_flash : R.drawable.button_flash_ad);

                mCount.setText("" + flashCount);
                mCount.setVisibility(flashCount > 0 ? View.VISIBLE : View.GONE);

                if (isClick)
                {
                    startAnimation(mShakeAnimation);
                }
                else
                {
                    // Clearing stops a shake left from an earlier click.
                    clearAnimation();
                }
                break;
        }
    }

    public void update(boolean isClick)
    {
        setState(isClick);
    }
}
