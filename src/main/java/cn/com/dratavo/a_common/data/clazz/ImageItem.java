/*
 * Describes one media attachment with its local and remote locations, size, dimensions, timing,
 * the ids of the test and question it belongs to, an OCR result, pen-page placement data and a
 * file status. The int type selects the kind from the TYPE_ and other code constants and defaults
 * to TYPE_IMAGE. fileStatus is read through isNormal, isMissing and isDefeated. equals and
 * hashCode both key on the path without regard to case, so items can be looked up by path in
 * hash-based collections.
 */
package cn.com.dratavo.a_common.data.clazz;

import java.io.Serializable;
import java.util.UUID;

public class ImageItem implements Serializable {

	public static final int TYPE_IMAGE = 1;

	public static final int TYPE_AUDIO = 2;

	public static final int TYPE_VIDEO = 3;

	/**
	 * The kind codes do not form a continuous range, since 4, 7, 11 and 201 sit beside 1 to 3, and
	 * nothing here checks that type holds one of them.
	 */
	public static final int DRAWTYPE = 4;

	public static final int DOTMATRIXPENTYPE = 7;

	public static final int OTHERPEOPLEPHOTOTYPE = 11;

	public static final int SHOWTRACKTYPE = 201;

	/** 图片类型 */
	public int type = TYPE_IMAGE;

	/** 图片初始路径 */
	public String path;

	/** 图片的本地新路径 */
	private String localUrl;

	public String name;

	public String mimeType;

	public long size;

	public int width;

	public int height;

	public long addTime;

	/** 识别出的结果 */
	private String ocrString;

	/** 标识是否识别的唯一性（uuid） */
	public String uuid = UUID.randomUUID().toString();

	/** 标识是否有进行过识别 */
	private boolean isOcr;

	private long duration;

	private String userId;

	private String id;

	private String page;

	private String trajectoryUrl;

	private String httpURL;

	private String testId;

	private String quesId;

	private String thumbUrl;

	private int playTime;

	/** 0为横版,1为竖版 */
	private int landscape;

	/**
	 * These four placement fields are public and have no accessors, and unlike
	 * DotMatrixPlayerItemBean a multiple of 0 is not read back as 1 here.
	 */
	public float xMultiple;

	public float yMultiple;

	public int xOffset;

	public int yOffset;

	/**
	 * Starts at 0, which matches none of the three FILE_STATUS_ codes, so a new item returns false
	 * from isNormal, isMissing and isDefeated until a status is set.
	 */
	private int fileStatus;

	public static final int FILE_STATUS_NORMAL = 1;
	public static final int FILE_STATUS_LOST = 2;
	public static final int FILE_STATUS_DEFEAT = 3;

	/**
	 * Keeps type at TYPE_IMAGE and every other field at its default; the uuid field initializer
	 * still gives each new item a fresh random value, whichever constructor is used.
	 */
	public ImageItem(){

	}

	public ImageItem(int type){
		this.type = type;
	}

	public ImageItem(int type, String path){
		this.type = type;
		this.path = path;
	}

	public ImageItem(int type, String path, String name){
		this.type = type;
		this.path = path;
		this.name = name;
	}

	/**
	 * Paths are compared ignoring case; for image items addTime must also match. It throws
	 * NullPointerException if this path is null or o is null, and falls back to identity only when
	 * o is not an ImageItem. hashCode is derived from the path, ignoring case, to match.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			ImageItem item = (ImageItem) o;
			// The branch is chosen by the argument's type, not this item's: when the other item is
			// not TYPE_IMAGE, addTime is not compared.
			if(item.type!=TYPE_IMAGE)return this.path.equalsIgnoreCase(item.path);
			else {
				if(this.path.equalsIgnoreCase(item.path) && this.addTime==item.addTime)return true;
				else return false;
			}
		} catch (ClassCastException e) {
			// A non-ImageItem argument ends up here; the stack trace is printed and the method
			// then falls back to Object identity below.
			e.printStackTrace();
		}

		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// A null path hashes to 0 instead of throwing.
		if (path == null) return 0;
		int h = 0;
		for (int i = 0; i < path.length(); i++) {
			// Upper- then lower-casing each char maps together the characters that
			// equalsIgnoreCase treats as equal, so paths that are equal ignoring case get the same
			// hash; "Ab" and "aB" both give 31*97+98 = 3105.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
		}
		return h;
	}

	public boolean isLandscape() {
		// As the field comment says, 0 means landscape, so the default 0 reads as landscape.
		return landscape == 0;
	}

	public boolean isNormal() {
		return fileStatus == FILE_STATUS_NORMAL;
	}
	public boolean isMissing() {
		return fileStatus == FILE_STATUS_LOST;
	}
	public boolean isDefeated() {
		return fileStatus == FILE_STATUS_DEFEAT;
	}

	/**
	 * Reads the public type field under another name; getPicType and setPicType are its only
	 * accessors.
	 */
	public int getPicType() {
		return type;
	}

	public void setPicType(int picType) {
		this.type = picType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isOcr() {
		return isOcr;
	}

	public void setOcr(boolean ocr) {
		isOcr = ocr;
	}

	public String getOcrString() {
		return ocrString;
	}

	public void setOcrString(String ocrString) {
		this.ocrString = ocrString;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getTrajectoryUrl() {
		return trajectoryUrl;
	}

	public void setTrajectoryUrl(String trajectoryUrl) {
		this.trajectoryUrl = trajectoryUrl;
	}

	public int getLandscape() {
		return landscape;
	}

	public void setLandscape(int landscape) {
		this.landscape = landscape;
	}

	public int getFileStatus() {
		return fileStatus;
	}

	public void setFileStatus(int fileStatus) {
		this.fileStatus = fileStatus;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getHttpURL() {
		return httpURL;
	}

	public void setHttpURL(String httpURL) {
		this.httpURL = httpURL;
	}

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public String getQuesId() {
		return quesId;
	}

	public void setQuesId(String quesId) {
		this.quesId = quesId;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}
}
