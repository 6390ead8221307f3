/*
 * A WorkManager job that rebuilds a Progress from its input data and writes it to the
 * "users_game_progress" Firestore collection, under the document named by the "FirebaseUID" input.
 * Missing numeric or flag entries default to 0 or false. The write is asynchronous, so doWork
 * reports success as soon as the write has started. The listeners only log the outcome, and only
 * an exception thrown while starting the write gives failure.
 */
package com.obbevel.blockouthd.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;

public class SaveStateWorker extends Worker
{
	@NonNull
	@Override
	public ListenableWorker.Result doWork()
	{
		Data inputData = getInputData();
		long totalScore = inputData.getLong(Progress.TotalScoreKey, 0);
		int savedTotalGames = inputData.getInt(Progress.SavedTotalGamesKey, 0);
		boolean noAds = inputData.getBoolean(Progress.NoAdsKey, false);
		boolean isFlashTutorialNeeded = inputData.getBoolean(Progress.FlashTutorialKey, false);
		int flashCount = inputData.getInt(Progress.FlashCountKey, 0);

		// Data.getString returns null when the entry is absent, so callers must supply the uid.
		String uid = inputData.getString("FirebaseUID");

		FirebaseFirestore db = FirebaseFirestore.getInstance();

		try
		{
			db.collection("users_game_progress")
					.document(uid)
					.set(new Progress(totalScore, savedTotalGames, flashCount, noAds, isFlashTutorialNeeded))
					.addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(@NonNull Exception e)
						{
							Log.v("TestGame", "FailtureStore");
						}
					}).addOnSuccessListener(new OnSuccessListener<Void>()
			{
				@Override
				public void onSuccess(Void aVoid)
				{
					Log.v("TestGame", "SuccessStore");
				}
			});

			// Indicate whether the task finished successfully with the Result
			return ListenableWorker.Result.success();
		}
		catch (Exception e)
		{
			Log.v("TestGame", e.getMessage());
			return ListenableWorker.Result.failure();
		}
	}

	/**
	 * WorkManager's default factory creates workers through this two-argument constructor.
	 */
	public SaveStateWorker(@NonNull Context appContext, @NonNull WorkerParameters params)
	{
		super(appContext, params);
	}
}
