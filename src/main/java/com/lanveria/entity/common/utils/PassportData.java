/*
 * Holds the passport page address, which starts on live; changeMode switches the public static
 * field between the test and live addresses.
 */
package com.lanveria.entity.common.utils;

/**
 * 通行证 H5 页面地址：测试服或正式服
 */
public class PassportData {
	private static final String TEST_H5_URL = "https://id-test.gamepass.example/h5/";
	private static final String LIVE_H5_URL = "https://id.gamepass.example/h5/";

	public static String PASSPORT_H5_URL = LIVE_H5_URL;

	public static void changeMode(boolean test) {
		PASSPORT_H5_URL = test ? TEST_H5_URL : LIVE_H5_URL;
	}
}
