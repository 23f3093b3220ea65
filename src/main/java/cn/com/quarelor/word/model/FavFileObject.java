/*
 * Page number and creation date string of a bookmarked page; the page is 0 until set.
 */
package cn.com.quarelor.word.model;

/**
 * 收藏的页
 */
public class FavFileObject {
	private int page;
	private String createDate;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
