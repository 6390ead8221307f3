/*
 * A serializable record of a player's progress: total score, games played, the no-ads flag, flash
 * booster count, flash tutorial flag and a high score. SaveStateWorker builds it from work input
 * and writes it to Firestore. The key constants name the input entries the worker reads. The
 * no-argument constructor leaves every field at its Java default.
 */
package com.obbevel.blockouthd.util;

import java.io.Serializable;

public class Progress implements Serializable
{
	private long TotalScore;
	private int SavedTotalGames;
	private boolean NoAds;
	private int FlashCount;
	private boolean IsFlashTutorialNeeded;
	/**
	 * No constructor or accessor shown sets this field, so it stays 0.
	 */
	private int HighScore;

	public final static String TotalScoreKey = "TotalScore";
	public final static String SavedTotalGamesKey = "SavedTotalGames";
	public final static String NoAdsKey = "NoAds";
	public final static String FlashCountKey = "FlashCount";
	/**
	 * No key exists for HighScore.
	 */
	public final static String FlashTutorialKey = "FlashTutorial";

	public Progress(long totalScore, int savedTotalGames, int flashCount, boolean noAds, boolean isFlashTutorialNeeded)
	{
		this.TotalScore = totalScore;
		this.SavedTotalGames = savedTotalGames;
		this.NoAds = noAds;
		this.FlashCount = flashCount;
		this.IsFlashTutorialNeeded = isFlashTutorialNeeded;
	}

	public Progress() {
		super();
	}

	public int getFlashCount() {
		return FlashCount;
	}

	public void setFlashCount(int flashCount) {
		FlashCount = flashCount;
	}

	public boolean getNoAds() {
		return NoAds;
	}

	public void setNoAds(boolean noAds) {
		NoAds = noAds;
	}

	public int getSavedTotalGames() {
		return SavedTotalGames;
	}

	public void setSavedTotalGames(int savedTotalGames) {
		SavedTotalGames= savedTotalGames;
	}

	public long getTotalScore() {
		return TotalScore;
	}

	/**
	 * Takes an int, which is widened into the long field, so totals above the int range cannot be
	 * set through this method.
	 */
	public void setTotalScore(int totalScore) {
		TotalScore = totalScore;
	}

	public boolean isFlashTutorialNeeded() {
		return IsFlashTutorialNeeded;
	}

	public void setFlashTutorialNeeded(boolean isFlashTutorialNeeded) {
		IsFlashTutorialNeeded = isFlashTutorialNeeded;
	}

}
