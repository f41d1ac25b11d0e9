/*
 * Opens the system dialer or SMS composer from the game activity through a lazily created
 * singleton; the user still has to place the call or send the message.
 */
package com.lanveria.entity.phone;

import android.content.Intent;
import android.net.Uri;

import com.lanveria.application.GameActivity;

public class PhoneTools {
	private static PhoneTools instance=null;
	
	
	private PhoneTools() {
	}
	
	public static PhoneTools getInstance() {
		if(instance==null)
			instance = new PhoneTools();
		return instance;
	}
	
	public void call(String telNum){
		// A null number does nothing; otherwise the dialer opens prefilled with "tel:" plus the
		// number.
		if(telNum!=null){
			Uri uri = Uri.parse("tel:"+telNum);		
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			 GameActivity.mActivity.startActivity(intent);
		}
	}
	
	public void sendSMS(String message){
		// The "smsto:" target has no recipient, so the user picks one, and the text goes in the
		// sms_body extra.
		Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));//设置动作与发送目标
		intent.putExtra("sms_body", message);
		GameActivity.mActivity.startActivity(intent);
	}
	
}
