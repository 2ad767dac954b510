/*
 * Realm-backed row for an album. It mirrors AlbumInfo field for field, except isOver, and has one
 * setter per column, including the cover fields that AlbumInfo sets only as a group.
 * AlbumInfoDBUtil converts between the two forms, and rows are written with copyToRealmOrUpdate
 * keyed on id.
 */
package com.iqiyi.lemon.service.mediascanner.db.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AlbumInfo4DB extends RealmObject {

	/**
	 * Primary key: copyToRealmOrUpdate overwrites the existing row with the same id instead of
	 * adding a second one.
	 */
	@PrimaryKey
	private String id;
	private String name;
	private String nameNote;
	private long createDate;
	private long modifyDate;
	private String source; // (扩展信息)照片来源
	private String category; // (扩展信息)分类来源
	private String ids; // 以","分割
	/**
	 * Stored as given; nothing here checks it against the number of entries in ids.
	 */
	private int fileNum;
	private String coverImgPath;
	private String coverFileId;
	private long coverFileModifyDate;
	private boolean isUserDefinedCover;
	private String AIStrategy;
	private boolean isFace;

	/**
	 * Realm needs a public no-argument constructor to build instances when it reads rows.
	 */
	public AlbumInfo4DB() {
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
		return this.coverImgPath;
	}
	public void setCoverImgPath(String coverImgPath) {
		this.coverImgPath = coverImgPath;
	}

	public String getCoverFileId() {
		return this.coverFileId;
	}
	public void setCoverFileId(String coverFileId) {
		this.coverFileId = coverFileId;
	}

	public long getCoverFileModifyDate() {
		return this.coverFileModifyDate;
	}
	public void setCoverFileModifyDate(long coverFileModifyDate) {
		this.coverFileModifyDate = coverFileModifyDate;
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
	 * Returns the same value as getIsFace.
	 */
	public boolean checkFaceAlbum() {
		return isFace;
	}
}
