/*
 * Wraps one GameCell view in a square layout and adds a pulsing flash icon over cells that sit on
 * the board. The constructor only stores the GameCell and the on-board flag. init(size) sizes the
 * view, adds the GameCell at full size and, for on-board cells, creates the hidden icon and its
 * animation. It runs once, and later calls do nothing. flashBoosterPressed has an effect only
 * after that, and it either shows and animates the icon or hides it again. Row and column are read
 * from the wrapped GameCell.
 */
package com.obbevel.blockouthd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbevel.blockouthd.R;
import com.obbevel.common.ui.GameCell;

public class BoardCell extends RelativeLayout
{
    /**
     * Stays false for the two inflation constructors, so those cells never get a flash icon.
     */
    private boolean mOnBoard = false;
    /**
     * Ensures children are added once even if init is called repeatedly.
     */
    private boolean mInitialized = false;
    private Context mContext;
    private GameCell mCell;
    private ImageView mFlash;

    private AlphaAnimation mAlphaAnimation;

    protected int size;

    public BoardCell(Context context)
    {
        // These two constructors leave mCell null, so getRow and getCol need the three-argument
        // constructor.
        this(context, null);
    }

    public BoardCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mContext = context;
    }

    public BoardCell(Context context, GameCell cell, boolean onBoard)
    {
        super(context);

        mContext = context;
        mOnBoard = onBoard;

        setFocusable(true);
        setFocusableInTouchMode(true);
        // The cell itself takes focus ahead of its GameCell child.
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        mCell = cell;
    }

    public void flashBoosterPressed(boolean isFlash)
    {
        if (mOnBoard)
        {
            // mFlash is null until init has run for an on-board cell.
            if (mFlash != null)
            {
                if (isFlash)
                {
                    mFlash.setVisibility(View.VISIBLE);
                    mFlash.startAnimation(mAlphaAnimation);
                }
                else
                {
                    mFlash.setVisibility(View.INVISIBLE);
                    mFlash.clearAnimation();
                }
            }
        }
    }

    public GameCell getCell()
    {
        return mCell;
    }

    public int getCol()
    {
        return getCell().getCol();
    }

    public int getRow()
    {
        return getCell().getRow();
    }

    public void init(int size)
    {
        if (!mInitialized)
        {
            setLayoutParams(new ViewGroup.LayoutParams(size, size));
            mInitialized = true;

            // Clears any existing children so the GameCell is the first child and the icon sits
            // above it.
            removeAllViews();
            addView(mCell, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if (mOnBoard)
            {
                mFlash = new ImageView(mContext);
                mFlash.setBackgroundResource(R.drawable.icon_flash);
                mFlash.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams l =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The 20 px margins on every side inset the icon inside the cell.
                l.setMargins(20, 20, 20, 20);
                addView(mFlash, l);

                // Fades from full to 30% opacity over 1000 ms, then reverses forever, so one full
                // pulse takes 2 s.
                mAlphaAnimation = new AlphaAnimation(1.0f, 0.3f);
                mAlphaAnimation.setRepeatCount(-1);
                mAlphaAnimation.setDuration(1000);
                mAlphaAnimation.setFillAfter(true);
                mAlphaAnimation.setRepeatMode(Animation.REVERSE);
            }
        }
    }

    public boolean onBoard()
    {
        return mOnBoard;
    }
}
