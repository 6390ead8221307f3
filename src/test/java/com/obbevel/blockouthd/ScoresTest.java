/*
 * Checks which tab the scores screen opens on and what the unlimited-mode table shows. The first
 * test stores a saved game in the "blockouthd" preferences and starts to the board. It taps the
 * points area and takes the intent that tap started, then builds ScoresTab with that intent and
 * reads the cells of the "unlim" table. The second test stores a "scoretab" preference and opens
 * ScoresTab with no intent, so the stored tag alone picks the tab.
 */
package com.obbevel.blockouthd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric's TabActivity and TabHost shadows give a detached TabHost without tabs: run the real ones. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScoresTest.RealTabActivity.class, ScoresTest.RealTabHost.class, ScoresTest.RealTabSpec.class})
public class ScoresTest {
    // Extends the shadow of TabActivity's superclass, because Robolectric expects a shadow's class
    // hierarchy to follow the shadowed one; with no methods of its own it leaves TabActivity's
    // behaviour to the framework code.
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // TabSpec's superclass is Object, so this shadow needs no shadow parent.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Before
    public void setUp() {
        AppDriver.freshDevice();
    }

    // setup() takes the activity through its start callbacks, so the tabs exist before
    // getTabHost() is called.
    private static TabHost openScores(Intent intent) {
        return Robolectric.buildActivity(ScoresTab.class, intent).setup().get().getTabHost();
    }

    // Selecting by tag makes that tab's content the current view; the cast holds only while every
    // tab's content is a ViewGroup.
    private static ViewGroup tab(TabHost host, String tag) {
        host.setCurrentTabByTag(tag);
        return (ViewGroup) host.getCurrentView();
    }

    // Expects each row to be a ViewGroup whose child at col is a TextView.
    private static String cell(ViewGroup table, int row, int col) {
        return ((TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(col)).getText().toString();
    }

    @Test
    public void scoreTapOpensTheUnlimTabWithTheSavedScoreAndLevel() {
        // commit() writes synchronously, so the values are in place before the app starts and
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("blockouthd", Context.MODE_PRIVATE).edit()
                .putBoolean("savedgame", true).putInt("savedlevel", 4).putLong("savedscore", 1234L)
                .putBoolean("privacy_accepted", true).commit();
        AppDriver app = AppDriver.startToBoard();
        // The field is private, so reflection reads it; the click goes to its parent, the view the
        // test expects to start the scores screen.
        View pointsString = ReflectionHelpers.getField(app.activity, "pointsString");
        ((View) pointsString.getParent()).performClick();
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(ScoresTab.class.getName(), started.getComponent().getClassName());

        // Passing the started intent hands ScoresTab whatever extras the tap put on it.
        TabHost host = openScores(started);
        assertEquals("unlim", host.getCurrentTabTag());
        ViewGroup unlim = tab(host, "unlim");
        // Two rows: row 0 plus one row for the saved game, read below as row 1.
        assertEquals(2, unlim.getChildCount());
        String deviceId = RuntimeEnvironment.getApplication().getSharedPreferences("blockouthd", Context.MODE_PRIVATE)
                .getString("deviceid", null);
        assertEquals(deviceId, cell(unlim, 1, 0));
        assertEquals("1234", cell(unlim, 1, 1));
        // The saved level is 4, yet the level cell must read "5".
        assertEquals("5", cell(unlim, 1, 2));
        // One child each: these tabs get no row for the saved game.
        assertEquals(1, tab(host, "classic").getChildCount());
        assertEquals(1, tab(host, "level100").getChildCount());
    }

    @Test
    public void aStoredClassicOrLevel100TabOpensThatTab() {
        // Each pass overwrites "scoretab" and builds a new activity, so one tag's result cannot
        // carry over to the other.
        for (String tag : new String[] {"classic", "level100"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences("blockouthd", Context.MODE_PRIVATE).edit()
                    .putString("scoretab", tag).commit();
            assertEquals(tag, openScores(null).getCurrentTabTag());
        }
    }
}
