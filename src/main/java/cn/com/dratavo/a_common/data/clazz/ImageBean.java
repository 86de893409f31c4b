/*
 * Answer image that extends the dot-matrix player item. It adds file and thumbnail URLs, a
 * commentUrl/commentThumbUrl pair, a file name and an int status, each exposed through plain
 * accessors.
 */
package cn.com.dratavo.a_common.data.clazz;

/**
 * 作答上传的图片；点阵笔作答时带轨迹(trajectoryUrl)，可作为点阵播放项
 */
public class ImageBean extends DotMatrixPlayerItemBean {

    private String fileUrl;
    private String thumbUrl;
    private String fileName;
    private String commentUrl;
    private String commentThumbUrl;
    /**
     * Plain int with no mapping here; it is 0 until setFileStatus is called.
     */
    private int fileStatus;

    /**
     * fileType is not declared in this class: this writes the field inherited from
     * DotMatrixPlayerItemBean, and this class adds only a setter for it.
     */
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCommentUrl() {
        return commentUrl;
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }

    public String getCommentThumbUrl() {
        return commentThumbUrl;
    }

    public void setCommentThumbUrl(String commentThumbUrl) {
        this.commentThumbUrl = commentThumbUrl;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }
}
