/*
 * Maps each rule name constant to a factory that builds a fresh validator of the matching type.
 * The static block fills the map once, when the class loads. getValidator looks a name up and
 * calls its factory, so every call returns a new instance that is not yet initialised. Callers
 * must then call init with the field name and parameters before validate, because the
 * parameterised validators read their limits there and every validator finishes its message
 * template there. The constants double as the map keys, so a rule string must match one exactly,
 * including case.
 */
package com.netty.web.server.validator;

import com.netty.web.server.inter.INewObject;
import com.netty.web.server.inter.IValidator;

import java.util.HashMap;
import java.util.Map;

public class Validators {
	/**
	 * Keys used in rule strings; each value equals its constant's name, and lookups are
	 * case-sensitive.
	 */
	public static final String chinese = "chinese";
	public static final String decimalLength = "decimalLength";
	public static final String email = "email";
	public static final String english = "english";
	public static final String enums = "enums";
	public static final String idCard = "idCard";
	public static final String ip = "ip";
	public static final String maxLength = "maxLength";
	public static final String max = "max";
	public static final String minLength = "minLength";
	public static final String min = "min";
	public static final String mobileOrPhone = "mobileOrPhone";
	public static final String mobliePhone = "mobliePhone";
	public static final String notNull = "notNull";
	public static final String number = "number";
	public static final String phone = "phone";
	public static final String postCode = "postCode";
	public static final String rangeLength = "rangeLength";
	public static final String range = "range";
	public static final String regex = "regex";
	public static final String url = "url";

	/**
	 * Filled in the static initializer below; none of the factories read their Class argument.
	 */
	static final Map<String, INewObject<IValidator>> validatorMaps;
	static {
		// One factory per key rather than a shared instance, because validators keep per-field
		// state, such as their limits and formatted message, that init overwrites.
		validatorMaps = new HashMap<String, INewObject<IValidator>>();
		validatorMaps.put(chinese, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new ChineseValidator();
			}
		});
		validatorMaps.put(decimalLength, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new DecimalLengthValidator();
			}
		});
		validatorMaps.put(email, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new EmailValidator();
			}
		});
		validatorMaps.put(english, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new EnglishValidator();
			}
		});
		// Registered under "enums", whose parameter is a caret-separated list of allowed values.
		validatorMaps.put(enums, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new EnumValidator();
			}
		});
		validatorMaps.put(idCard, new INewObject<IValidator>() {

			// The idCard key builds an IdCodeValidator.
			@Override
			public IValidator newObject(Class clzss) {
				return new IdCodeValidator();
			}
		});
		validatorMaps.put(ip, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new IPValidator();
			}
		});
		validatorMaps.put(maxLength, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new MaxLengthValidator();
			}
		});
		validatorMaps.put(max, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new MaxValidator();
			}
		});
		validatorMaps.put(minLength, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new MinLengthValidator();
			}
		});
		validatorMaps.put(min, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new MinValidator();
			}
		});
		validatorMaps.put(mobileOrPhone, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new MobileOrPhoneValidator();
			}
		});
		validatorMaps.put(mobliePhone, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new MobliePhoneValidator();
			}
		});
		validatorMaps.put(notNull, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new NotNullValidator();
			}
		});
		validatorMaps.put(number, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new NumberValidator();
			}
		});
		validatorMaps.put(phone, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new PhoneValidator();
			}
		});
		validatorMaps.put(postCode, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new PostCodeValidator();
			}
		});
		validatorMaps.put(rangeLength, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new RangeLengthValidator();
			}
		});
		// range compares numeric values, while rangeLength compares string lengths.
		validatorMaps.put(range, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new RangeValidator();
			}
		});
		validatorMaps.put(regex, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new RegexValidator();
			}
		});
		validatorMaps.put(url, new INewObject<IValidator>() {

			@Override
			public IValidator newObject(Class clzss) {
				return new UrlValidator();
			}
		});

	}

	/**
	 * Passes null as the Class argument, since no factory here reads it. An unknown name makes get
	 * return null, so the newObject call throws NullPointerException; for example,
	 * getValidator("Email") fails because the key is "email".
	 */
	public static IValidator getValidator(String name) {
		return validatorMaps.get(name).newObject(null);
	}
}
