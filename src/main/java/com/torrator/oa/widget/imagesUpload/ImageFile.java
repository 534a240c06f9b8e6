/*
 * State for one photo in the upload flow: its local path, the file name, field name and content
 * type for a multipart upload, whether the upload finished, and the url and name the server
 * returned. The path-only constructor leaves file, name, formName and contentType null, and
 * postImg needs all four.
 */
package com.torrator.oa.widget.imagesUpload;

import java.io.File;

/**
 * 一张待上传的签到照片：本地路径、上传表单的字段，以及上传后服务器返回的photoUrl和photoName
 */
public class ImageFile {

	private String path;
	private String name;
	private File file;
	private String formName;
	private String contentType;
	/**
	 * Starts false and changes only through setIsUploadFinished.
	 */
	private boolean isUploadFinished = false;
	private String photoUrl;
	private String photoName;

	public ImageFile(String path) {
		this.path = path;
	}

	public ImageFile(String path, String name, File file, String formName, String contentType) {
		this.path = path;
		this.name = name;
		this.file = file;
		this.formName = formName;
		this.contentType = contentType;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

	public String getFormName() {
		return formName;
	}

	public String getContentType() {
		return contentType;
	}

	public boolean isUploadFinished() {
		return isUploadFinished;
	}

	public void setIsUploadFinished(boolean isUploadFinished) {
		this.isUploadFinished = isUploadFinished;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}
}
