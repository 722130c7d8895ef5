// Stand-in for the GetJar SDK's signed-in user (outside billing SDK).
package com.getjar.sdk;

public class User {
	User() {
	}
}
