/*
 * Tests that build a full order, send it through the base class's lua helper and wait for the pay
 * mode list dialog. They then pick an item with phone.click and check the OrderCallback JSON or
 * the failure toast; an amount of "0" stands for an order the pay centre refuses.
 */
package com.lanveria.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.lanveria.application.ConstantValue;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;

/**
 * LanveriaPay (code 102): pay modes from the stand-in pay centre, orders reported to Lua as
 * OrderCallback.
 */
public class PayTest extends GameTestBase {
	/**
	 * Toast the tests wait for when the pay centre cannot be reached or refuses an order.
	 */
	private static final String CONNECT_FAILED = "连接失败，请重试";

	/**
	 * Builds and sends the order; host becomes payCnHost and scene becomes scene_id as a string.
	 * The sent JSON is returned so an order can be compared field by field.
	 */
	private String pay(String host, String amt, int isSmsPay, int scene) throws Exception {
		JSONObject json = new JSONObject().put("amt", amt).put("sid", "7").put("ptype", "1").put("appid", "338")
				.put("sitemid", "u42").put("mid", "42").put("desc", "60000金币").put("gameVersion", "3.4.0")
				.put("orientation", "1").put("payCnHost", host).put("flow", "f1").put("scene_id", "" + scene)
				.put("isSmsPay", isSmsPay).put("party_type", "pt").put("party_level", "2").put("basechip", "100")
				.put("bankrupt", "0").put("pcoins", "3").put("pchips", "4").put("currency_type", "1")
				.put("currency_num", "5");
		lua("LanveriaPay", json.toString());
		return json.toString();
	}

	/**
	 * A mode choice is an alert dialog with a list view, which sets it apart from a button dialog.
	 */
	private boolean choiceShown() {
		return phone.topDialog() instanceof AlertDialog && ((AlertDialog) phone.topDialog()).getListView() != null;
	}

	/** The pay mode choice, once the modes are loaded. */
	private CharSequence[] choices() {
		waitFor(() -> choiceShown());
		return shadowOf((AlertDialog) phone.topDialog()).getItems();
	}

	private JSONObject order() throws Exception {
		// Polls, since the order arrives only after the pay centre answers.
		waitFor(() -> event("OrderCallback") != null);
		return new JSONObject(event("OrderCallback"));
	}

	@Test
	public void pickedModeCreatesOrder() throws Exception {
		JSONObject sent = new JSONObject(pay(server.url() + "/", "6", 0, 1));
		assertArrayEquals(new CharSequence[] { "支付宝", "银联支付", "微信支付", "移动短信支付" }, choices());
		phone.click(0);
		JSONObject order = order();
		assertEquals("4", order.getString("pmode"));
		assertTrue(order.getString("order_id").startsWith("338-"));
		// The order echoes every sent field except isSmsPay.
		for (Iterator<String> keys = sent.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!key.equals("isSmsPay")) {
				assertEquals(key, sent.getString(key), order.getString(key));
			}
		}
	}

	@Test
	public void refusedOrderShowsFailureAndSendsNothing() throws Exception {
		pay(server.url() + "/", "0", 0, 1);
		choices();
		phone.click(1);
		waitFor(() -> CONNECT_FAILED.equals(lastToast()));
		assertNull(event("OrderCallback"));
	}

	@Test
	public void unreachablePayCentreOffersNothing() throws Exception {
		// The pay centre host given here points at a path the test server does not serve, so no
		// mode list appears.
		pay(server.url() + "/nowhere/", "6", 0, 1);
		waitFor(() -> CONNECT_FAILED.equals(lastToast()));
		assertFalse(choiceShown());
	}

	@Test
	public void smsPayUsesOperatorModeWithoutAsking() throws Exception {
		pay(server.url() + "/", "6", 1, 1);
		// With isSmsPay 1 the order gets pmode 218 without any choice being shown.
		assertEquals("218", order().getString("pmode"));
		assertFalse(choiceShown());
	}

	@Test
	public void smsPayWithoutOperatorModeFallsBackInScene5() throws Exception {
		ConstantValue.simType = 0; // a phone without a SIM card
		pay(server.url() + "/", "6", 1, 5);
		// With no SIM, the SMS mode is left out and only three modes remain; item 2 gives pmode
		// 171.
		assertArrayEquals(new CharSequence[] { "支付宝", "银联支付", "微信支付" }, choices());
		phone.click(2);
		assertEquals("171", order().getString("pmode"));
	}

	@Test
	public void refusedSmsOrderFallsBackInScene5() throws Exception {
		pay(server.url() + "/", "0", 1, 5);
		waitFor(() -> CONNECT_FAILED.equals(lastToast()));
		// After a refused SMS order in scene 5, the full list of four modes is offered.
		assertEquals(4, choices().length);
	}
}
