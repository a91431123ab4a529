/*
 * Tests SQL on a database opened over the Robolectric application before each test and closed
 * after it. The clear helper writes one stage row through updateLevel. The tests check the
 * clear-type codes, the last unlocked stage and how world and backup info are filled from stored
 * rows.
 */
package com.syvivel.sql;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.syvivel.util.BackupInfo;

@RunWith(RobolectricTestRunner.class)
public class SQLTest {
	private SQL sql;

	@Before
	public void open() {
		sql = new SQL(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		sql.close();
	}

	private void clear(int world, int level, boolean easy, boolean hard, boolean skip) {
		SQLStage s = new SQLStage();
		s.setWorld(world);
		s.setLevel(level);
		s.setClearEasy(easy);
		s.setClearHard(hard);
		s.setClearSkip(skip);
		sql.updateLevel(s);
	}

	@Test
	public void clearTypeFollowsTheStoredFlags() {
		assertNull(sql.getLevel(1, 1));
		// With no row, the clear type is 0. Then 1 means easy, 3 easy and hard, 2 hard only and 4
		// skipped only.
		assertEquals(0, sql.getCLearType(1, 1));
		clear(1, 1, true, false, false);
		assertEquals(1, sql.getCLearType(1, 1));
		clear(1, 1, true, true, false);   // the same row is updated, not a second one inserted
		assertEquals(3, sql.getCLearType(1, 1));
		assertTrue(sql.getLevel(1, 1).isClearHard());
		clear(1, 2, false, true, false);
		assertEquals(2, sql.getCLearType(1, 2));
		clear(1, 3, false, false, true);
		assertEquals(4, sql.getCLearType(1, 3));
		clear(1, 4, true, false, true);   // a cleared stage reports its clear, not the skip
		assertEquals(1, sql.getCLearType(1, 4));
	}

	@Test
	public void lastUnlockedStageFollowsTheHighestRow() {
		// An empty table still unlocks world 1 level 1.
		assertEquals(1, sql.getLastUnlockWorld());
		assertEquals(1, sql.getLastUnlockLevel());
		clear(2, 5, true, false, false);
		clear(1, 9, true, false, false);
		// The highest row, (2, 5), decides, even though (1, 9) was written later, so world 2 level
		// 6 is next.
		assertEquals(2, sql.getLastUnlockWorld());
		assertEquals(6, sql.getLastUnlockLevel());
		clear(3, 21, false, true, false);
		// Level 21 rolls over: clearing (3, 21) unlocks world 4 level 1.
		assertEquals(4, sql.getLastUnlockWorld());
		assertEquals(1, sql.getLastUnlockLevel());
		sql.resetClearInfo();
		assertEquals(1, sql.getLastUnlockLevel());
	}

	@Test
	public void worldAndBackupInfoReportStoredStagesOnly() {
		clear(2, 1, true, false, false);
		clear(2, 21, false, true, true);
		clear(3, 4, true, true, false);
		clear(40, 1, true, true, false);  // outside the 39 worlds: left out of the backup

		BackupInfo[] world = new BackupInfo[21];
		for (int i = 0; i < 21; i++)
			world[i] = new BackupInfo();
		// Fills the caller's 21 slots for world 2 by level − 1. The skip flag shows as mCash, as
		// world[20] shows, and levels without a row keep their defaults.
		sql.getWorldInfo(2, world);
		assertTrue(world[0].mEasy);
		assertFalse(world[0].mHard);
		assertTrue(world[20].mHard && world[20].mCash);
		assertFalse(world[3].mEasy || world[3].mHard);

		BackupInfo[][] all = new BackupInfo[39][21];
		// Slots with no stored row stay null, as all[1][1] and all[0][0] show.
		sql.getBackupInfo(all);
		assertTrue(all[1][0].mEasy);
		assertTrue(all[2][3].mEasy && all[2][3].mHard);
		assertNull(all[1][1]);
		assertNull(all[0][0]);
	}
}
