// Stand-in for the GetJar SDK's "page closed" response (outside billing SDK).
package com.getjar.sdk.response;

import java.io.Serializable;

public class CloseResponse implements Serializable {
	private static final long serialVersionUID = 1L;
}
