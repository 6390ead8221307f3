package com.obbevel.common;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import a9.Level;

import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.ElementType;

import f9.SoundId;

/**
 * What the game's views and helpers ask of the activity that hosts the game.
 */
public interface ActivityHost {
    /**
     * Analytics and ObbevelActivity.isOnline reach this context through GameManager's host, not
     * through an activity of their own.
     */
    Context getContext();

    Typeface getDialogFont();

    /**
     * The drawable of the current art set for a type; null for a type drawn as nothing.
     */
    Drawable getResource(ElementType type);

    int getSoundResource(SoundId id);

    boolean performTwoSelectAction(Cell c1, Cell c2);

    boolean processSingleClickDown(Cell c1);

    boolean processSingleClickUp();

    boolean processSingleClickCancel();

    boolean isInstant();

    void levelComplete();

    void updateProgress(int value);

    void start(boolean changeArt);

    void showRecords(String gameType, boolean showId, boolean player);

    void showRecords(String gameType, boolean showId);

    /**
     * May answer null: BlockOutHD keeps no Level objects.
     */
    Level getCurrentLevel();

    void notifyBoardAdater();

    void userInactiveAction();

    void animateButton(View view);

    void showMenuDialogNew();

    boolean isRecordPushSupported();
}
