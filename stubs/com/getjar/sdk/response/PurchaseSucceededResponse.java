// Stand-in for the GetJar SDK's "purchase succeeded" response (outside billing SDK).
// The stand-ins never send it; only tests do.
package com.getjar.sdk.response;

import java.io.Serializable;

public class PurchaseSucceededResponse implements Serializable {
	private static final long serialVersionUID = 1L;
}
