/*
 * In-memory album record used by the media scanner. It holds the name, dates, category, cover data
 * and a comma-joined list of member file ids, whose count is kept in fileNum. Instances come from
 * create() or createOverAlbum(), and each gets a generated id. The append and reduce methods
 * change ids and fileNum together, so membership changes should go through them rather than
 * through setIds and setFileNum. The isOver flag lives only here and has no column in the stored
 * row.
 */
package com.iqiyi.lemon.service.mediascanner.db.realm;

import com.iqiyi.lemon.service.mediascanner.MediaScanUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.List;

public class AlbumInfo {
	private String id;
	private String name;
	private String nameNote;
	private long createDate;
	private long modifyDate;
	private String source; // (扩展属性)照片来源
	private String category; // (扩展属性)分类来源
	/**
	 * Member file ids joined by commas. It starts as an empty string, so the first append yields a
	 * leading comma: "" followed by appending "a" gives ",a".
	 */
	private String ids;
	/**
	 * Count of ids in the list. Only setIdsAppend and setIdsReduce keep it in step with ids;
	 * setIds and setFileNum change one without the other.
	 */
	private int fileNum;
	private String coverImgPath;
	private String coverFileId;
	private long coverFileModifyDate;
	private boolean isUserDefinedCover;
	private String AIStrategy;
	private boolean isFace; // (扩展属性)是否是人脸相册


	/**
	 * Protected; create() is the factory that also assigns an id, and isUserDefinedCover starts
	 * false.
	 */
	protected AlbumInfo() {
		ids = "";
		isUserDefinedCover = false;
	}

	public static AlbumInfo create() {
		AlbumInfo albumInfo = new AlbumInfo();
		albumInfo.id = MediaScanUtil.generateMediaFileId();
		return albumInfo;
	}

	/**
	 * Builds an album with a fresh id, isOver set to true and the given category; every other
	 * field keeps its default.
	 */
	public static AlbumInfo createOverAlbum(String category) {
		AlbumInfo albumInfo = create();
		albumInfo.setIsOver(true);
		albumInfo.setCategory(category);
		return albumInfo;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getNameNote() {
		return nameNote;
	}
	public void setNameNote(String nameNote) {
		this.nameNote = nameNote;
	}

	public long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(long modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}

	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}

	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}

	public int getFileNum() {
		return fileNum;
	}
	public void setFileNum(int fileNum) {
		this.fileNum = fileNum;
	}

	public String getCoverImgPath() {
		return coverImgPath;
	}

	public String getCoverFileId() {
		return coverFileId;
	}

	public long getCoverFileModifyDate() {
		return coverFileModifyDate;
	}

	public boolean getIsUserDefinedCover() {
		return isUserDefinedCover;
	}
	public void setIsUserDefinedCover(boolean isUserDefinedCover) {
		this.isUserDefinedCover = isUserDefinedCover;
	}

	public String getAIStrategy() {
		return AIStrategy;
	}
	public void setAIStrategy(String AIStrategy) {
		this.AIStrategy = AIStrategy;
	}

	public boolean getIsFace() {
		return isFace;
	}
	public void setIsFace(boolean isFace) {
		this.isFace = isFace;
	}

	/**
	 * Appends fileId only when the helper reports it absent from the comma list, so calling twice
	 * with one id raises fileNum once.
	 */
	public void setIdsAppend(String fileId) {
		if (StringUtil.isStringSubnodeExist(this.ids, ",", fileId) == false) {
			this.ids += "," + fileId;
			this.fileNum++;
		}
	}
	/**
	 * Detects a removal by a change in string length. If the helper returns a string of the same
	 * length, fileNum is left as is; ids is replaced either way.
	 */
	public void setIdsReduce(String fileId) {
		String newIds = StringUtil.reduceStringSubnode(this.ids, ",", fileId);
		if (newIds.length() != this.ids.length()) {
			this.fileNum--;
		}
		setIds(newIds);
	}
	public void setIdsReduce(List<String> fileIds) {
		if (fileIds == null) return;
		// Each id goes through setIdsReduce(String), so the count drops only for ids actually removed.
		for (String fileId : fileIds) {
			setIdsReduce(fileId);
		}
	}

	/**
	 * Splits on commas. Because appended lists start with a comma, ",a,b" yields ["", "a", "b"],
	 * so the first element is empty. Returns null when ids is null.
	 */
	public String[] getIdsArray() {
		return (this.ids != null) ? this.ids.split(",") : null;
	}

	/**
	 * Replaces the three cover fields together but leaves isUserDefinedCover unchanged.
	 */
	public void setCover(String coverFileId, String coverImgPath, long coverFileModifyDate) {
		this.coverFileId = coverFileId;
		this.coverImgPath = coverImgPath;
		this.coverFileModifyDate = coverFileModifyDate;
	}

	/**
	 * Same as setCover, but also marks the cover as user-chosen. Only setIsUserDefinedCover(false)
	 * clears that flag again.
	 */
	public void setUserDefinedCover(String coverFileId, String coverImgPath, long coverFileModifyDate) {
		this.coverFileId = coverFileId;
		this.coverImgPath = coverImgPath;
		this.coverFileModifyDate = coverFileModifyDate;
		setIsUserDefinedCover(true);
	}


	/**
	 * Not copied by AlbumInfoDBUtil and absent from AlbumInfo4DB, so the value is lost when an
	 * album is stored and read back.
	 */
	private boolean isOver;

	public void setIsOver(boolean isOver) {
		this.isOver = isOver;
	}
	public boolean getIsOver() {
		return isOver;
	}
	public boolean checkOverAlbum() {
		return isOver;
	}
	public boolean checkFaceAlbum() {
		return isFace;
	}
}
