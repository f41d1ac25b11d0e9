/*
 * Holds the save name and the address of one picture to download, both set once in the constructor
 * and only read afterwards.
 */
package com.lanveria.entity.images;

/**
 * 一张待下载的图片：保存名与地址
 */
public class PicInfoBean {
	private String imageName;
	private String url;

	public PicInfoBean(String imageName, String url) {
		this.imageName = imageName;
		this.url = url;
	}

	public String getImageName() {
		return imageName;
	}

	public String getUrl() {
		return url;
	}
}
