/*
 * Plain track record whose identity rests only on attachUrl: equals and hashCode both ignore
 * title, author and album image, so two tracks with different titles but the same url count as
 * one.
 */
package com.ralritia.books.bean;

/**
 * One track of the audio player. Two tracks are the same when their attachUrl (the audio file)
 * is the same.
 */
public class ContainAudioData {
	private String title;
	private String author;
	private String albumImg;
	private String attachUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAlbumImg() {
		return albumImg;
	}

	public void setAlbumImg(String albumImg) {
		this.albumImg = albumImg;
	}

	public String getAttachUrl() {
		return attachUrl;
	}

	public void setAttachUrl(String attachUrl) {
		this.attachUrl = attachUrl;
	}

	/**
	 * A null attachUrl equals only another null one, e.g. null against "a.mp3" gives false and
	 * null against null gives true.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ContainAudioData)) {
			return false;
		}
		String url = ((ContainAudioData) o).attachUrl;
		return attachUrl == null ? url == null : attachUrl.equals(url);
	}

	/**
	 * Kept consistent with equals: equal urls give equal hashes, and a null url hashes to 0.
	 */
	@Override
	public int hashCode() {
		return attachUrl == null ? 0 : attachUrl.hashCode();
	}
}
