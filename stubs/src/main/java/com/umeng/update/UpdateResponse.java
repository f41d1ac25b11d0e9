/*
 * Stand-in for Umeng update (com.umeng.update): the update server's answer, read from the update
 * feed (see UmengUpdateAgent).
 */
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate;
	/** The new version's name. */
	public String version;
	/** Where the new APK is downloaded from. */
	public String path;
	/** The sizes the feed names (the game takes size, else target_size). */
	public String size;
	public String target_size;
}
