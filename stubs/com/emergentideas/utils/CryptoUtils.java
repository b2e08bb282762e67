// Stands in for the webhandle framework.
package com.emergentideas.utils;

import java.security.SecureRandom;

import org.apache.commons.lang.RandomStringUtils;

public class CryptoUtils {

	public static String genNewPassword(int length) {
		return RandomStringUtils.random(length, 0, 0, true, true, null, new SecureRandom());
	}
}
