/*
 * Stand-in for Scoreloop's online leaderboard screen, which no registry serves: a plain screen
 * that the menu's Highscores button opens and that Back leaves.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class LeaderboardsScreenActivity extends Activity {
}
