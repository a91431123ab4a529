/*
 * Robolectric tests of the plug-in's answers, which the listener collects in order. One test
 * writes a cleared stage through SQL, checks the migration text and the has flag, deletes the data
 * and confirms that a fresh instance finds none. The other drives the account picker through the
 * dummy activity, once with a chosen account and once with a cancel.
 */
package com.syvivel.BouncyBallUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.syvivel.player.MainActivity;
import com.syvivel.sql.SQL;
import com.syvivel.sql.SQLStage;

@RunWith(RobolectricTestRunner.class)
public class BouncyBallUtilTest {
	/**
	 * Answers arrive in call order, so the tests index them by position.
	 */
	private final List<String> answers = new ArrayList<>();
	private final IListener listener = new IListener() {
		public void onResult(String s) { answers.add(s); }
		// The prefix keeps picker results apart from the other answers.
		public void onActivityResult(String s) { answers.add("picked:" + s); }
	};
	private MainActivity host;
	private BouncyBallUtil util;

	@Before
	public void start() {
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
		util = new BouncyBallUtil(host, listener);
	}

	@Test
	public void migrationDataReportsAClearedStageUntilDeleted() {
		SQLStage stage = new SQLStage();   // stage 1-1 cleared on hard by the AndEngine game
		stage.setWorld(1);
		stage.setLevel(1);
		stage.setClearHard(true);
		new SQL(host).updateLevel(stage);

		util.getMigrationData();
		assertTrue(answers.get(0).startsWith("#completeCount\n1\n#world\n1,2,0,"));
		assertTrue(answers.get(0).contains("\n39,0,"));
		util.hasMigrationData();
		assertEquals("true", answers.get(1));
		util.deleteMigrationData();
		// A fresh instance over the same activity checks that the deletion outlasts util.
		new BouncyBallUtil(host, listener).hasMigrationData();   // the next start finds none
		assertEquals("false", answers.get(2));
	}

	/**
	 * Replays one picker round: the plug-in starts DummyActivity, which starts the chooser for a
	 * result; that result is fed back and the dummy must then be finishing.
	 */
	private void pick(int resultCode, Intent data) {
		util.showAccountPicker();
		Intent dummy = shadowOf(host).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(DummyActivity.class, dummy).setup().get();
		ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
		shadowOf(picker).receiveResult(chooser.intent, resultCode, data);
		assertTrue(picker.isFinishing());
	}

	@Test
	public void accountPickerAnswersTheChosenAccountOrNothing() {
		pick(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
		pick(Activity.RESULT_CANCELED, null);
		// A cancel yields the prefix with an empty name.
		assertEquals(List.of("picked:player@example.com", "picked:"), answers);
	}
}
