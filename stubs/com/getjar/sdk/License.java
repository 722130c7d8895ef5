// Stand-in for the GetJar SDK's licence type (outside billing SDK): only the scope enum is used.
package com.getjar.sdk;

public class License {
	public enum LicenseScope {
		USER
	}
}
