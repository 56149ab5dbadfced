/*
 * Turns server JSON replies into lists and objects of the app's data classes, one static method
 * per reply shape, sharing no state. Each method reads fields by key from the reply's "data"
 * member: an array for strip ads, comments and software, an object holding "list" for the
 * recommend, home and storytelling lists, and a single object for the popup detail. All but the
 * software parser use the throwing getters, so one missing key or wrongly typed value aborts the
 * whole parse with JSONException and no partial result is returned.
 */
package com.nortator.a.util;

import com.nortator.a.datas.CommentsData;
import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.datas.HomeGridViewData;
import com.nortator.a.datas.HomeGridViewItemData;
import com.nortator.a.datas.RecommendGvData;
import com.nortator.a.datas.SoftwareData;
import com.nortator.a.datas.StorytellingItemData;
import com.nortator.a.datas.StripAdData;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	/**
	 * Reads each element of the "data" array into a StripAdData; app_id, insert and type_id are
	 * read as ints, the rest as strings. An empty array gives an empty list.
	 */
	public static ArrayList<StripAdData> JsonStripData(JSONObject js)throws JSONException{
		ArrayList<StripAdData> stripAdDatas = new ArrayList<StripAdData>();
		// A null reply returns null rather than the empty list built above, so callers must handle
		// both.
		if (js == null) {
			return null;
		}
		
		JSONArray dataArray = js.getJSONArray("data");
		for (int i = 0; i < dataArray.length(); i++) {
			StripAdData stripAdData = new StripAdData();
			
			JSONObject jsitem = dataArray.getJSONObject(i);
			stripAdData.setApp_id(jsitem.getInt("app_id"));
			stripAdData.setId(jsitem.getString("id"));
			stripAdData.setInsert(jsitem.getInt("insert"));
			stripAdData.setPicture(jsitem.getString("picture"));
			stripAdData.setTitle(jsitem.getString("title"));
			stripAdData.setType_id(jsitem.getInt("type_id"));
			
			stripAdDatas.add(stripAdData);
		}
		
		return stripAdDatas;
	}
	
	
	/**
	 * 推荐列表数据解析
	 * @param js
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RecommendGvData> JsonAvData(JSONObject js) throws JSONException {
		ArrayList<RecommendGvData> mRecommendGvDataList = new ArrayList<RecommendGvData>();
		if (js == null) {
			return null;
		}

		JSONObject data = js.getJSONObject("data");
		JSONArray list = data.getJSONArray("list");

		for (int i = 0; i < list.length(); i++) {
			RecommendGvData recommendGvData = new RecommendGvData();

			JSONObject dataItemJs = list.getJSONObject(i);
			Iterator<String> keys = dataItemJs.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (key.equals("id")) {
					recommendGvData.setId(dataItemJs.getString("id"));
				}
				if (key.equals("title")) {
					recommendGvData.setTitle(dataItemJs.getString("title"));
				}
				if (key.equals("poster_path")) {
					// Once "poster_path" is present, all three of its sizes are required; a
					// missing one throws.
					JSONObject jsPath = dataItemJs.getJSONObject("poster_path");
					recommendGvData.setPoster_source(jsPath.getString("poster_source"));
					recommendGvData.setPoster_180_260(jsPath.getString("poster_180_260"));
					recommendGvData.setPoster_400_400(jsPath.getString("poster_400_400"));
				}
			}
			mRecommendGvDataList.add(recommendGvData);
		}
		return mRecommendGvDataList;
	}

	/**
	 * 主界面数据解析
	 * @param js
	 * @return
	 * @throws JSONException
	 */
	public static HomeGridViewData JsonData(JSONObject js) throws JSONException {

		ArrayList<HomeGridViewItemData> mHomeGridViewItemDataList = new ArrayList<HomeGridViewItemData>();
		if (js != null) {
			HomeGridViewData mHomeGridViewData = new HomeGridViewData();

			JSONObject data = js.getJSONObject("data");
			String count = data.getString("count");
			mHomeGridViewData.setCount(count);
			JSONArray list = data.getJSONArray("list");

			for (int i = 0; i < list.length(); i++) {

				JSONObject o = list.getJSONObject(i);
				HomeGridViewItemData mHomeGridViewItemData = new HomeGridViewItemData();

				// All six item fields are required; any missing one throws and discards the items
				// already read.
				String category_name = o.getString("category_name");
				String category_poster = o.getString("category_poster");
				String create_time = o.getString("create_time");
				String id = o.getString("id");
				String status = o.getString("status");
				String update_time = o.getString("update_time");

				mHomeGridViewItemData.setCategory_name(category_name);
				mHomeGridViewItemData.setCategory_poster(category_poster);
				mHomeGridViewItemData.setCreate_time(create_time);
				mHomeGridViewItemData.setId(id);
				mHomeGridViewItemData.setStatus(status);
				mHomeGridViewItemData.setUpdate_time(update_time);
				mHomeGridViewItemDataList.add(mHomeGridViewItemData);
			}
			// The list is attached after the loop, so an empty "list" gives a HomeGridViewData
			// with an empty list, not null.
			mHomeGridViewData.setList(mHomeGridViewItemDataList);
			return mHomeGridViewData;
		}
		return null;

	}

	/**
	 * Json解析弹出音频
	 * @param response
	 * @param category
	 * @return
	 * @throws JSONException
	 */
	public static DetailData parsePopuJson(JSONObject response, String category) throws JSONException {
		DetailData detailData = new DetailData();

		ArrayList<DetailEpisode> detailEpisodelist = new ArrayList<DetailEpisode>();

		JSONObject js = response.getJSONObject("data");
		String id = js.getString("id");
		String title = js.getString("title");
		String author = js.getString("author"); // 作者
		String reader = js.getString("reader"); // 讲故事的人
		String duration = js.getString("duration");
		String source_path = js.getString("source_path");
		String last = js.getString("last");
		String intro = js.getString("intro");
		js.getString("duration_format");
		String play = js.getString("play");
		String comment = js.getString("comment");
		
		System.out.println("comment----->"+comment);
		
		String praise = js.getString("praise");
		JSONArray episode = js.getJSONArray("episode");

		for (int i = 0; i < episode.length(); i++) {
			DetailEpisode detailEpisode = new DetailEpisode();
			JSONObject jso = episode.getJSONObject(i);
			String episodeTitle = jso.getString("title");
			// The episode's "source_url" is stored as its source file.
			String source_url = jso.getString("source_url");
			detailEpisode.setTitle(episodeTitle);
			detailEpisode.setSource_file(source_url);
			// Every episode starts as not playing; the caller sets the flag on the one it plays.
			detailEpisode.setPlaying(false);
			detailEpisodelist.add(detailEpisode);
		}

		// "poster_path" is read after the episodes, so a reply without it throws even when all
		// episodes parsed.
		JSONObject poster = js.getJSONObject("poster_path");
		String poster_source = poster.getString("poster_source");
		String poster_180_260 = poster.getString("poster_180_260");
		String poster_400_400 = poster.getString("poster_400_400");

		detailData.setAuthor(author);
		detailData.setDuration(duration);
		detailData.setEpisode(detailEpisodelist);
		detailData.setId(id);
		detailData.setLast(last);
		detailData.setPoster_source(poster_source);
		detailData.setPoster_180_260(poster_180_260);
		detailData.setPoster_400_400(poster_400_400);
		detailData.setReader(reader);
		detailData.setSource_path(source_path);
		detailData.setTitle(title);
		detailData.setPlay(play);
		detailData.setComment(comment);
		detailData.setPraise(praise);
		detailData.setCategory(category);
		detailData.setIntro(intro);
		return detailData;
	}
	
	
	/**
	 * Reads each element of the "data" array into a CommentsData with five string fields; a null
	 * reply returns null and an empty array an empty list.
	 */
	public static ArrayList<CommentsData> JsonCommentData(JSONObject js)throws JSONException{
		ArrayList<CommentsData> commentsDataList = new ArrayList<CommentsData>();
		if (js == null) {
			return null;
		}
		
		JSONArray data = js.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			CommentsData commentsData = new CommentsData();
			
			JSONObject dataitem = data.getJSONObject(i);
			commentsData.setAvatar_url(dataitem.getString("avatar_url"));
			commentsData.setId(dataitem.getString("id"));
			commentsData.setNickname(dataitem.getString("nickname"));
			commentsData.setContent(dataitem.getString("content"));
			commentsData.setCreate_time(dataitem.getString("create_time"));
			
			commentsDataList.add(commentsData);
		}
		
		return commentsDataList;
	}
	

	/**
	 * 软件推荐数据解析
	 * @param response
	 * @return
	 */
	public static ArrayList<SoftwareData> JsonSoftwareData(JSONObject response){
		// Uses the opt getters, so missing item fields become empty strings instead of throwing. A
		// missing "data" array, as in an error reply, gives an empty list. A response of null throws
		// NullPointerException.
		ArrayList<SoftwareData> softwareDatas = new ArrayList<SoftwareData>();
		JSONArray data = response.optJSONArray("data");
		if (data == null) {
			return softwareDatas;
		}
		for (int i = 0; i < data.length(); i++) {
			JSONObject js = data.optJSONObject(i);
			SoftwareData softwareData = new SoftwareData();
			
			// optString returns a number's text form, so numeric ids arrive here as strings, for
			// example 12 as "12".
			String id = js.optString("id");
			String app_id = js.optString("app_id");
			String type_id = js.optString("type_id");
			String title = js.optString("title");
			String pictrue = js.optString("picture");
			String insert = js.optString("insert");
			
			softwareData.setApp_id(app_id);
			softwareData.setId(id);
			softwareData.setInsert(insert);
			softwareData.setPictrue(pictrue);
			softwareData.setTitle(title);
			softwareData.setType_id(type_id);
			
			softwareDatas.add(softwareData);
		}
		return softwareDatas;
	}
	
	
	/**
	 * 解析讲故事的音频数据
	 * @param js
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<StorytellingItemData> JsonStorytellData(JSONObject js)throws JSONException{
		ArrayList<StorytellingItemData> mStorytellingItemDataList = new ArrayList<StorytellingItemData>();
		if (js == null) {
			return null;
		}
		
		JSONObject data = js.getJSONObject("data");
		JSONArray list = data.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			StorytellingItemData mStorytellingItemData = new StorytellingItemData();

			String id = o.getString("id");
			mStorytellingItemData.setId(id);
			// Every item must carry "poster_path" with all three sizes, unlike the recommend
			// parser, which skips items without it.
			JSONObject poster = o.getJSONObject("poster_path");
			String poster_source = poster.getString("poster_source");
			String poster_180_260 = poster.getString("poster_180_260");
			String poster_400_400 = poster.getString("poster_400_400");
			mStorytellingItemData.setPoster_source(poster_source);
			mStorytellingItemData.setPoster_180_260(poster_180_260);
			mStorytellingItemData.setPoster_400_400(poster_400_400);
			String title = o.getString("title");
			mStorytellingItemData.setTitle(title);
			mStorytellingItemDataList.add(mStorytellingItemData);

		}
		
		return mStorytellingItemDataList;
	}
}
