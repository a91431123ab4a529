package com.syvivel.BouncyBallUtil;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.syvivel.player.MainActivity;
import com.syvivel.sql.SQL;
import com.syvivel.sql.SQLStage;

/**
 * The Unity host's part, run by hand: mvn -B -q test -Dtest=UnityHostExample
 * Starts the Unity player's activity, makes the plug-in and calls each of its methods once.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		BouncyBallUtil util = new BouncyBallUtil(activity, new IListener() {
			public void onResult(String s) { System.out.println("  onResult: " + s); }
			public void onActivityResult(String s) { System.out.println("  onActivityResult: " + s); }
		});
		System.out.println("getPackageName"); util.getPackageName(activity.getPackageName());
		System.out.println("getInternalPath"); util.getInternalPath();
		System.out.println("keepScreenOn"); util.keepScreenOn();
		System.out.println("isRooting"); util.isRooting();
		System.out.println("getSign"); util.getSign();
		System.out.println("getCertification"); util.getCertification();
		System.out.println("getCPU"); util.getCPU();
		System.out.println("getAndroidID"); util.getAndroidID();

		System.out.println("showAccountPicker"); util.showAccountPicker();
		// Android starts DummyActivity, which opens the account chooser.
		Activity dummy = Robolectric.buildActivity(DummyActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// The player chooses an account in Android's account chooser.
		shadowOf(dummy).receiveResult(shadowOf(dummy).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));

		// The AndEngine game installed before had cleared stage 1-1 on easy.
		SQLStage stage = new SQLStage();
		stage.setWorld(1);
		stage.setLevel(1);
		stage.setClearEasy(true);
		new SQL(activity).updateLevel(stage);
		System.out.println("getMigrationData"); util.getMigrationData();
		System.out.println("hasMigrationData"); util.hasMigrationData();
		System.out.println("deleteMigrationData"); util.deleteMigrationData();
	}
}
