package com.lanveria.test;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The phone's China Mobile SIM (operator 46000), in place from the moment the app starts, as on a
 * real phone (the application reads it before any activity runs).
 */
@Implements(TelephonyManager.class)
public class ChinaMobileSim extends ShadowTelephonyManager {
	public ChinaMobileSim() {
		setSimState(TelephonyManager.SIM_STATE_READY);
		setSimOperator("46000");
		setNetworkOperator("46000");
		setSimOperatorName("China Mobile");
		setDeviceId("860000000000001");
		setSimSerialNumber("89860000000000000001");
	}
}
