/*
 * Holds what the player screen should play in one process-wide object. Callers fill it through the
 * setters before opening the screen, and the screen reads the same instance back. Text fields
 * start empty and numbers at zero, and getEpisodeVideoId maps an episode index to its id.
 */
package com.rallebex.data;

import java.util.ArrayList;
import java.util.List;

/**
 * What the player screen plays: filled by whoever opens com.rallebex.player.PlayerActivity.
 */
public class PlayInfo {
	/**
	 * Created by the first getInstance call and never reset, so values from an earlier play remain
	 * until overwritten.
	 */
	private static PlayInfo instance = null;

	private String vodName = "";
	private String videoId = "";
	private String actorNames = "";
	private String directorNames = "";
	private String vodTypeName = "";
	private String sourceKey = "";
	private String resolution = "";
	private int episodeIndex = 0;
	private int clarity = 0;
	private int playMode = 0;
	/**
	 * Holds the very list passed to setEpisodeVideoIds, not a copy; a fixed-size list such as
	 * Arrays.asList works because it is only read here.
	 */
	private List<String> episodeVideoIds = new ArrayList<String>();

	public static PlayInfo getInstance() {
		if (instance == null) {
			instance = new PlayInfo();
		}
		return instance;
	}

	public String getVodName() { return vodName; }
	public void setVodName(String vodName) { this.vodName = vodName; }
	public String getVideoId() { return videoId; }
	public void setVideoId(String videoId) { this.videoId = videoId; }
	public String getActorNames() { return actorNames; }
	public void setActorNames(String actorNames) { this.actorNames = actorNames; }
	public String getDirectorNames() { return directorNames; }
	public void setDirectorNames(String directorNames) { this.directorNames = directorNames; }
	public String getVodTypeName() { return vodTypeName; }
	public void setVodTypeName(String vodTypeName) { this.vodTypeName = vodTypeName; }
	public String getSourceKey() { return sourceKey; }
	public void setSourceKey(String sourceKey) { this.sourceKey = sourceKey; }
	public String getResolution() { return resolution; }
	public void setResolution(String resolution) { this.resolution = resolution; }
	public int getEpisodeIndex() { return episodeIndex; }
	public void setEpisodeIndex(int episodeIndex) { this.episodeIndex = episodeIndex; }
	public int getClarity() { return clarity; }
	public void setClarity(int clarity) { this.clarity = clarity; }
	public int getPlayMode() { return playMode; }
	public void setPlayMode(int playMode) { this.playMode = playMode; }
	public void setEpisodeVideoIds(List<String> episodeVideoIds) { this.episodeVideoIds = episodeVideoIds; }

	/** The video id of episode i, or "" past the last episode. */
	public String getEpisodeVideoId(int i) {
		// With two ids, i = 0 or 1 returns an id, while i = 2 or -1 returns "".
		return i >= 0 && i < episodeVideoIds.size() ? episodeVideoIds.get(i) : "";
	}
}
