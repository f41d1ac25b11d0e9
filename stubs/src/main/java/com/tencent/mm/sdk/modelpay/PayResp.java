// Stand-in for the WeChat SDK (nothing is paid): the answer to a pay request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public int getType() {
		return PayReq.TYPE;
	}
}
