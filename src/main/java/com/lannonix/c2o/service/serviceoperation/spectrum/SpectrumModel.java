/*
 * Gathers the model attribute IDs and the data shapes the connection fills when it reads models.
 * The enum is the one list of standard attributes. The static block copies each constant's ID, in
 * declaration order, into StdModelAttributes, which the connection requests when it lists models.
 * get maps an ID back to its output name and type code. The nested classes hold a model's identity
 * with its type catalogue, and each attribute value as text.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import java.util.HashMap;

import standin.spectrum.SpectrumService;

/**
 * Model data as read from the Spectrum server.
 */
public class SpectrumModel {
	public static final int MODEL_NAME = SpectrumService.MODEL_NAME;
	public static final int MODEL_TYPE_NAME = SpectrumService.MODEL_TYPE_NAME;
	public static final int MODEL_HANDLE = SpectrumService.MODEL_HANDLE;
	public static final int NETWORK_ADDRESS = 77183;
	public static final int MANAGE = 76125;
	public static final int HIBERNATE = 76490;

	/**
	 * The attributes that a model list shows, named and typed by ModelAttributesEnum.
	 */
	public static final int[] StdModelAttributes;

	/**
	 * Output name and type (0 string, 1 integer, 2 boolean, 3 date) of the standard attributes.
	 */
	public enum ModelAttributesEnum {
		HANDLE(MODEL_HANDLE, SvcConstants.MODEL_ID, 0),
		NAME(MODEL_NAME, "ModelName", 0),
		TYPE_NAME(MODEL_TYPE_NAME, SvcConstants.MODEL_TYPE_NAME, 0),
		ADDRESS(NETWORK_ADDRESS, SvcConstants.MODEL_IP_ADDRESS, 0),
		DESCRIPTION(2293783, SvcConstants.MODEL_DESCRIPTION, 0),
		CONTACT_PERSON(2293772, SvcConstants.MODEL_CONTACT_PERSON, 0),
		LOCATION(71885, SvcConstants.MODEL_DEVICE_LOCATION, 0),
		DEVICE_TYPE(2293774, SvcConstants.MODEL_DEVICE_TYPE, 0),
		CLASS(73448, SvcConstants.MODEL_CLASS, 1),
		ICMP_PACKET_SIZE(76455, SvcConstants.MODEL_ICMP_PACKET_SIZE, 1),
		CREATE_EVENTS(76280, SvcConstants.MODEL_IS_EVENT_CREATE, 2),
		MANAGED(MANAGE, "ModelManaged", 2),
		IN_HIBERNATE(HIBERNATE, SvcConstants.MODEL_IN_HIBERNATE, 2),
		POLLING_INTERVAL(65649, SvcConstants.MODEL_POLLING_INTERVAL, 1),
		ORANGE_THRESHOLD(65553, SvcConstants.MODEL_ORANGE_THRESHOLD, 1),
		RED_THRESHOLD(65554, SvcConstants.MODEL_RED_THRESHOLD, 1),
		YELLOW_THRESHOLD(65552, SvcConstants.MODEL_YELLOW_THRESHOLD, 1),
		NOTES(71012, SvcConstants.MODEL_NOTES, 0),
		CREATION_TIME(0x1296e, "ModelCreationTime", 3);

		private final int id;
		private final String param;
		private final int type;

		ModelAttributesEnum(int id, String param, int type) {
			this.id = id;
			this.param = param;
			this.type = type;
		}

		public static boolean exists(int id) {
			return get(id) != null;
		}

		/**
		 * This is a linear scan over all 19 constants that returns the first match, or null for an
		 * unlisted ID. exists turns that null into false.
		 */
		public static ModelAttributesEnum get(int id) {
			for (ModelAttributesEnum attr : values()) {
				if (attr.id == id) {
					return attr;
				}
			}
			return null;
		}

		public String param() {
			return param;
		}

		public int type() {
			return type;
		}
	}

	static {
		// values() returns the constants in declaration order, so StdModelAttributes[0] is
		// MODEL_HANDLE and the last entry is the creation time ID.
		ModelAttributesEnum[] attrs = ModelAttributesEnum.values();
		StdModelAttributes = new int[attrs.length];
		for (int i = 0; i < attrs.length; i++) {
			StdModelAttributes[i] = attrs[i].id;
		}
	}

	public static class ModelTypeAttribute extends SpectrumAttributeProperty {
	}

	/**
	 * One attribute value: a simple string, or a list of strings.
	 */
	public static class ModelTypeAttrValue {
		/**
		 * modelValues sets one of the two flags: isListString with stringListValue for a String[]
		 * value, otherwise isSimpleString with stringValue. mTypeAttr stays null unless type data
		 * was requested.
		 */
		public boolean isSimpleString;
		public String stringValue;
		public boolean isListString;
		public String[] stringListValue;
		public ModelTypeAttribute mTypeAttr;
	}

	public static class CsCorbaModel {
		public int id;
		public String name;
		public int domainID;
		public int typeID;
		public String typeName;
		public HashMap<Integer, ModelTypeAttribute> mTypeAttr = new HashMap<Integer, ModelTypeAttribute>();
	}
}
