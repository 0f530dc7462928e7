/*
 * Checks that on an extra-large landscape screen the student-profile button places the profile
 * list fragment into home's launchpad_fragment container without starting an activity. It also
 * checks that the list is empty on a fresh start.
 */
package com.fendarex.education.workbook.demo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a tablet the home panel keeps its place and the student list opens beside it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LaunchpadTabletTest {
	@Test
	public void studentProfileOpensTheListBesideHome() throws Exception {
		LaunchpadActivity home = ProfilesTest.home();
		home.onClickStudentProfile(null);
		// The fragment transaction is posted, so the main looper must be drained before the
		// fragment can be found.
		shadowOf(Looper.getMainLooper()).idle();

		Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.launchpad_fragment);
		assertTrue(fragment instanceof ListProfileFragment);
		assertTrue(fragment.isVisible());
		// No students exist yet, so the adapter has no rows.
		assertEquals(0, ((ListView) home.findViewById(android.R.id.list)).getAdapter().getCount());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
