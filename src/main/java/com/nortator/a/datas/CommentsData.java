package com.nortator.a.datas;

/**
 * One comment on a book as the server sends it: commenter's avatar and nickname, the text and the
 * time it was posted, all kept as strings.
 */
public class CommentsData {

	private String id;
	private String avatar_url;// 评论人头像地址
	private String nickname;// 评论人昵称
	private String content;// 评论内容
	private String create_time;// 评论时间

	public CommentsData() {
		super();
	}

	/**
	 * id can be set but has no getter here. The other fields come back exactly as the server sent
	 * them.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	/**
	 * Kept as the server's string and never parsed, so its format is whatever the server sends.
	 */
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

}
