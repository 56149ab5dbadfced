/*
 * Keeps one process-wide static list of episodes that any code can read or change.
 */
package com.nortator.a.list;

import com.nortator.a.datas.DetailEpisode;

import java.util.ArrayList;

public class MusicList {
	
	public static final ArrayList<DetailEpisode> list = new ArrayList<DetailEpisode>();
}
