/*
 * Starts the game from a room link and checks that its enterBattleRoom event waits for the lobby
 * login. The event goes out once even across two logins, and a later link is handled at once, with
 * mid left empty when the link has none.
 */
package com.lanveria.test;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.junit.Test;

public class RoomLinkTest extends GameTestBase {

	@Override
	protected Intent launchIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("errenmajiang://room?mid=12&fid=34"));
	}

	@Test
	public void launchLinkWaitsForLoginThenNewLinkGoesAtOnce() {
		assertEquals(0, events("enterBattleRoom").size());
		// Two logins still yield a single event, so the launch link is used only once.
		lua("LobbyLoginSuccess", "");
		lua("LobbyLoginSuccess", "");
		assertEquals(List.of("{\"iBattleRoomID\":\"34\",\"mid\":\"12\"}"), events("enterBattleRoom"));
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("errenmajiang://room?fid=56")));
		idle();
		assertEquals("{\"iBattleRoomID\":\"56\",\"mid\":\"\"}", event("enterBattleRoom"));
	}
}
