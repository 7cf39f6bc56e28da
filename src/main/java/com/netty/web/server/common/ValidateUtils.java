/*
 * Precompiled regular expressions and boolean checks used by the request parameter validators.
 * Each check returns false for null instead of throwing. isDecimalLength is the only one that
 * builds its pattern on each call, from the digit limits it is given.
 */
package com.netty.web.server.common;

import java.util.regex.Pattern;

/**
 * 验证器使用的数据校验
 *
 */
public class ValidateUtils {

	private static final Pattern email = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern chinese = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
	private static final Pattern english = Pattern.compile("^[A-Za-z]+$");
	private static final Pattern ip = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	/**
	 * The month and day positions are checked only against the ranges 01–12 and 01–31, not against
	 * a real calendar.
	 */
	private static final Pattern idCard15 = Pattern.compile("^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$");
	/**
	 * The 18-character form allows a final X or x, and its year must begin with 18, 19 or 20.
	 */
	private static final Pattern idCard18 = Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$");
	private static final Pattern mobile = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * An optional area part of 0 plus 2–3 digits with an optional dash, then 7–8 digits not
	 * starting with 0, then an optional extension of 1–4 digits; "010-12345678" passes.
	 */
	private static final Pattern phone = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,4})?$");
	private static final Pattern postCode = Pattern.compile("^\\d{6}$");
	private static final Pattern integer = Pattern.compile("^[-+]?\\d+$");
	private static final Pattern url = Pattern.compile("^(https?|ftp)://[^\\s/?#]+[^\\s]*$", Pattern.CASE_INSENSITIVE);

	public static boolean isNull(String value) {
		// Blank text counts as null here, just as in Utils.isEmpty.
		return value == null || value.trim().length() == 0;
	}

	public static boolean isEmail(String value) {
		return value != null && email.matcher(value).matches();
	}

	public static boolean isChinese(String value) {
		return value != null && chinese.matcher(value).matches();
	}

	public static boolean isEnglish(String value) {
		return value != null && english.matcher(value).matches();
	}

	public static boolean isIP(String value) {
		return value != null && ip.matcher(value).matches();
	}

	/**
	 * 15位或18位身份证号
	 */
	public static boolean isIdCard(String value) {
		return value != null && (idCard15.matcher(value).matches() || idCard18.matcher(value).matches());
	}

	/**
	 * 手机号码
	 */
	public static boolean isMobileNo(String value) {
		return value != null && mobile.matcher(value).matches();
	}

	/**
	 * 固定电话号码
	 */
	public static boolean isPhoneNo(String value) {
		return value != null && phone.matcher(value).matches();
	}

	public static boolean isPhoneOrMoblie(String value) {
		// The mobile pattern is tried first, then the landline pattern.
		return isMobileNo(value) || isPhoneNo(value);
	}

	public static boolean isPostCode(String value) {
		return value != null && postCode.matcher(value).matches();
	}

	public static boolean isInteger(String value) {
		return value != null && integer.matcher(value).matches();
	}

	public static boolean IsUrl(String value) {
		return value != null && url.matcher(value).matches();
	}

	/**
	 * 整数位不超过intDigits位,小数位不超过decimalDigits位
	 */
	public static boolean isDecimalLength(String value, int intDigits, int decimalDigits) {
		if (value == null) {
			return false;
		}
		// For intDigits 3 and decimalDigits 2 this builds ^[-+]?\d{1,3}(\.\d{1,2})?$, so "123.45"
		// matches and "1234.5" and "1.234" fail. A decimalDigits of 0 forbids any fractional part.
		String regex = "^[-+]?\\d{1," + intDigits + "}" + (decimalDigits > 0 ? "(\\.\\d{1," + decimalDigits + "})?" : "") + "$";
		return Pattern.matches(regex, value);
	}
}
