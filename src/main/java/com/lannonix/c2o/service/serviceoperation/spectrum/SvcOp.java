/*
 * Static helpers turn alarm attributes, attribute values, events, model attribute types and model
 * attribute values into C2OValueMap and C2OValueArray objects with fixed field names, writing
 * numeric ids as "0x"-prefixed hex strings. On null or failing input, most helpers return an empty
 * map or a map of default fields and log the problem instead of throwing. Subclasses must call
 * setServiceOperationProperties before using params or filterFactory: the configured version picks
 * the filter factory, which seeds the SvcParameters that then receive domain, user, password and
 * port. Response fields go through addResponseField, which gives each one a display page before
 * the superclass stores it. filterModelIPSubnet and getMaskedIP keep only models whose network
 * address lies in a given subnet.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2OBoolean;
import com.lannonix.c2o.bean.C2ODate;
import com.lannonix.c2o.bean.C2ODouble;
import com.lannonix.c2o.bean.C2OField;
import com.lannonix.c2o.bean.C2OFieldDisplayInformation;
import com.lannonix.c2o.bean.C2OInteger;
import com.lannonix.c2o.bean.C2OLong;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.C2OValueArray;
import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.bean.types.C2OValueTypeList;
import com.lannonix.c2o.service.serviceoperation.RunnableServiceOperation;
import com.lannonix.c2o.util.C2OException;
import com.lannonix.c2o.util.DateUtil;
import com.lannonix.c2o.util.SvcOpDataHelper;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class SvcOp extends RunnableServiceOperation {
	private static final long serialVersionUID = 1L;
	/**
	 * Created in setServiceOperationProperties. It is null until that method runs, and null again
	 * after deserialization because it is transient.
	 */
	protected transient SvcParameters params;
	private static Logger logger = Logger.getLogger(SvcOp.class);
	protected String reason = "";
	protected long result = 1;
	/**
	 * Chosen from the configured server version in setServiceOperationProperties and handed to the
	 * SvcParameters constructor. It is transient, like params.
	 */
	protected transient SpectrumFilterFactory filterFactory;

	/**
	 * Compares the upper-cased input with each entry of the SvcConstants lists, so an entry
	 * matches only if it equals that upper-cased form. The true list is checked first, so a string
	 * in both lists gives true. Input in neither list gives null, and a null argument throws a
	 * NullPointerException from toUpperCase.
	 */
	public static class StringToBoolean {
		private static String[] trueValues = SvcConstants.BOOLEAN_TRUE_VALUES;
		private static String[] falseValues = SvcConstants.BOOLEAN_FALSE_VALUES;

		public static Boolean getValue(String val) {
			for (int i = 0; i < trueValues.length; i++) {
				if (val.toUpperCase().equals(trueValues[i])) {
					return new Boolean(true);
				}
			}

			for (int i = 0; i < falseValues.length; i++) {
				if (val.toUpperCase().equals(falseValues[i])) {
					return new Boolean(false);
				}
			}

			return null;
		}
	}

	/**
	 * Integer.decode accepts decimal, "0x" or "#" hex, and leading-zero octal, each with an
	 * optional sign. So "0x1F" and "-12" give true, while "1,000" or "abc" give false. A null
	 * argument also gives false, because the exception is caught and logged at warn level.
	 */
	public static boolean isStringInteger(String strValue) {
		try {
			int intValue = Integer.decode(strValue);
			logger
					.info("Converted string value [" + strValue
							+ "] to integer value [" + intValue + "]");
		} catch (Exception ex) {
			logger.warn("String [" + strValue
					+ "] could not be converted to integer", ex);
			return false;
		}

		return true;
	}

	/**
	 * Strips every whitespace character, comma and double quote before Integer.valueOf, so "\"1,
	 * 234\"" becomes "1234". If replaceAll throws, for example on null, the error is logged and
	 * the input is returned unchanged.
	 */
	private static String trimStringForInteger(String strValue) {
		try {
			return strValue.replaceAll("\\s|,|\"", "");
		} catch (Exception ex) {
			logger
					.error(
							"Cannot replace spaces, commands (,) or quotes (\") from string - "
									+ strValue, ex);
			return strValue;
		}
	}

	/**
	 * A null attribute still yields all seven fields, holding empty strings and false, so every
	 * map has the same shape. IDs print as unsigned hex: 4097 gives "0x1001", and -1 gives
	 * "0xffffffff".
	 */
	protected static C2OValueMap toC2OAlarmAttrValueMap(
			SpectrumAlarm.SpectrumAlarmAttributes aAttr) {
		final C2OValueMap vm = new C2OValueMap();

		vm.addC2OField(new C2OField("ID", new C2OString((aAttr == null ? ""
				: ("0x" + Integer.toHexString(aAttr.alarmAttrID))))));
		vm.addC2OField(new C2OField("Name", new C2OString((aAttr == null ? ""
				: aAttr.alarmAttrName))));
		vm.addC2OField(new C2OField("Type", new C2OString((aAttr == null ? ""
				: aAttr.alarmAttrType))));
		vm
				.addC2OField(new C2OField("GroupID", new C2OString(
						(aAttr == null ? "" : ("0x" + Integer
								.toHexString(aAttr.alarmAttrGroupID))))));
		vm.addC2OField(new C2OField("Readable", new C2OBoolean(
				(aAttr == null ? false : aAttr.readable))));
		vm.addC2OField(new C2OField("Writable", new C2OBoolean(
				(aAttr == null ? false : aAttr.writable))));
		vm.addC2OField(new C2OField("IsList", new C2OBoolean(
				(aAttr == null ? false : aAttr.isList))));

		return vm;
	}

	/**
	 * Builds one map per element, in array order, and null elements become default maps. A null
	 * array returns null, not an empty array.
	 */
	public static C2OValueArray toC2OAlarmAttrValueMap(
			SpectrumAlarm.SpectrumAlarmAttributes[] aAttr) {
		if (aAttr != null) {
			C2OValueMap[] va = new C2OValueMap[aAttr.length];

			int index = 0;
			for (SpectrumAlarm.SpectrumAlarmAttributes attr : aAttr) {
				va[index++] = toC2OAlarmAttrValueMap(attr);
			}

			return new C2OValueArray(va);
		}

		return null;
	}

	/**
	 * The result is parallel to attrs: slot i describes attrs[i], and ids that valMap lacks keep a
	 * fresh empty map. A null attrs or valMap throws a NullPointerException.
	 */
	public static C2OValueMap[] toC2OAttributeValueMap(
			HashMap<Integer, SpectrumAttributeValue> valMap, int[] attrs) {
		final C2OValueMap[] vms = new C2OValueMap[attrs.length];

		for (int i = 0; i < attrs.length; i++) {
			vms[i] = new C2OValueMap();
			if (valMap.containsKey(attrs[i]) == true) {
				vms[i] = toC2OAttributeValueMap(valMap.get(attrs[i]));
			}
		}

		return vms;
	}

	@SuppressWarnings("unchecked")
	protected static C2OValueMap toC2OAttributeValueMap(
			SpectrumAttributeValue aval) {
		// Property fields are added only when property() is non-null, and a Value field only when
		// value() is non-null, so a map may hold either group alone. An unknown type code or any
		// exception discards the fields gathered so far and returns an empty map.
		final C2OValueMap vm = new C2OValueMap();
		if (aval != null) {
			try {
				if (aval.property() != null) {
					SpectrumAttributeProperty aprop = aval.property();

					vm.addC2OField(new C2OField("ID", new C2OString("0x"
							+ Integer.toHexString(aprop.id))));
					vm.addC2OField(new C2OField("Name",
							new C2OString(aprop.name)));
					vm.addC2OField(new C2OField("TypeID", new C2OString("0x"
							+ Integer.toHexString(aprop.typeId))));
					vm.addC2OField(new C2OField("TypeName", new C2OString(
							aprop.typeName)));
					vm.addC2OField(new C2OField("GroupID", new C2OString("0x"
							+ Integer.toHexString(aprop.groupId))));
					vm.addC2OField(new C2OField("Readable", new C2OBoolean(
							aprop.readable)));
					vm.addC2OField(new C2OField("Writable", new C2OBoolean(
							aprop.writable)));
					vm.addC2OField(new C2OField("IsList", new C2OBoolean(
							aprop.isList)));
				}

				if (aval.value() != null) {
					SpectrumValue sval = aval.value();
					C2OValue o = null;
					// Map the IT PAM value type to the matching C2O value
					switch (sval.itpamType()) {
					// Codes 0, 6 and 7 keep the text, 1 and 8 give an integer, 9 a double, 10 a
					// long and 12 a string list.
					case 0:
					case 6:
					case 7:
						o = new C2OString(sval.strValue());
						break;
					case 1:
					case 8:
						o = new C2OInteger(sval.intValue());
						break;
					case 2:
						o = new C2OBoolean(sval.boolValue());
						break;
					case 3:
						o = new C2ODate(sval.dateValue());
						break;
					// These codes write the int as bare hex with no "0x" prefix, unlike the ID
					// fields, so 255 becomes "ff".
					case 4:
					case 5:
					case 11:
						o = new C2OString(Integer.toHexString(sval.intValue()));
						break;
					case 9:
						o = new C2ODouble(sval.doubValue());
						break;
					case 10:
						o = new C2OLong(sval.longValue());
						break;
					case 12:
						o = new C2OValueArray(sval.strList());
						break;
					// Returns an empty map even when the property fields were already added to vm.
					default:
						logger
								.error("IT PAM type was not found for attribute value - "
										+ aval.toString());
						return new C2OValueMap();
					}

					vm.addC2OField(new C2OField("Value", o));
				}
			} catch (Exception ex) {
				logger
						.error(
								"Unable to create ValueMap with the SpectrumAttributeValue object - ",
								ex);
				return new C2OValueMap();
			}
		} else {
			logger.info("Null value of SpectrumAttributeValue object data passed");
			return new C2OValueMap();
		}

		return vm;
	}

	public static C2OValueMap toC2OAlarmValueMap(
			SpectrumServerConnection xface, SpectrumAlarm alarm,
			C2OField[] addtnlFields) {
		// Conversion is done by the connection object, so xface must be non-null. alarm and
		// addtnlFields are passed through as given.
		return xface.toC2OAlarmValueMap(alarm, addtnlFields);
	}

	public static C2OValueMap toC2OAlarmValueMap(SpectrumServerConnection xface, SpectrumAlarm al) {
		return toC2OAlarmValueMap(xface, al, null);
	}

	/**
	 * A null event still yields every field with defaults, and DateCreated is then the current
	 * time. Any extra fields are appended after the standard ones.
	 */
	public static C2OValueMap toC2OEventValueMap(SpectrumEvent ev, C2OField[] addtnlFields) {
		C2OValueMap vm = new C2OValueMap();
		C2OFieldDisplayInformation info = new C2OFieldDisplayInformation();
		info.setPage("Events");

		vm.addC2OField(new C2OField("ID", new C2OString(
				(ev == null ? "" : ev.getID()))));
		vm.addC2OField(new C2OField("ServerSpecficID", new C2OInteger(
				(ev == null ? 0 : ev.getLocalIntID()))));
		vm.addC2OField(new C2OField("Severity", new C2OInteger((ev == null ? 0
				: ev.getSeverity()))));
		Date dtCreated = ev == null ? new Date() : ev.getCreationDate();
		vm.addC2OField(new C2OField("DateCreated", new C2ODate(dtCreated,
				dtCreated, DateUtil.getLongDateTimeFormat())));
		vm.addC2OField(new C2OField("Creator", new C2OString((ev == null ? ""
				: ev.getCreator()))));

		vm.addC2OField(new C2OField("EventType", new C2OString(
				(ev == null ? "" : ("0x" + Integer.toHexString(ev
						.getEventType()))))));
		vm.addC2OField(new C2OField("ModelHandle", new C2OString((ev == null ? ""
						: ("0x" + Integer.toHexString(ev.getModelHandle()))))));
		vm.addC2OField(new C2OField("ModelName", new C2OString((ev == null ? ""
				: ev.getModelName()))));
		vm.addC2OField(new C2OField("ModelTypeName", new C2OString((ev == null ? ""
				: ev.getModelTypeName()))));
		if (addtnlFields != null) {
			for (C2OField fld : addtnlFields) {
				vm.addC2OField(fld);
			}
		}

		// This runs after the extra fields are added, so they also get the "Events" page,
		// replacing any display information they carried.
		for (C2OField field : vm.getC2OField()) {
			field.setC2OFieldDisplayInformation(info);
		}

		return vm;
	}

	public static C2OValueMap toC2OEventValueMap(SpectrumEvent ev) {
		return toC2OEventValueMap(ev, null);
	}

	/**
	 * Output is capped at max: 5 alarms with max 3 give a 3-slot array, and the loop breaks after
	 * the third. For a non-empty input max must be at least 1, because a zero-length array fails
	 * on the first store. A null or empty input gives a one-element array holding the connection's
	 * map for a null alarm.
	 */
	public static C2OValueArray toC2OValue(SpectrumServerConnection xface, SpectrumAlarm[] alarms, int max) {
		if (alarms != null && alarms.length > 0) {
			C2OValueMap[] va = new C2OValueMap[Math.min(max, (alarms.length))];
			int ix = 0;
			for (SpectrumAlarm a : alarms) {
				va[ix++] = toC2OAlarmValueMap(xface, a);

				if (ix >= max) {
					break;
				}
			}

			return new C2OValueArray(va);
		}

		return new C2OValueArray(toC2OAlarmValueMap(xface, null));
	}

	/**
	 * Same capping as the alarm overload, for example 10 events with max 4 give 4 maps. A null or
	 * empty input gives one default event map.
	 */
	public static C2OValueArray toC2OValue(SpectrumEvent[] events, int max) {
		if (events != null && events.length > 0) {
			C2OValueMap[] ve = new C2OValueMap[Math.min(max, (events.length))];
			int ix = 0;
			for (SpectrumEvent e : events) {
				ve[ix++] = toC2OEventValueMap(e);

				if (ix >= max) {
					break;
				}
			}

			return new C2OValueArray(ve);
		}

		return new C2OValueArray(toC2OEventValueMap(null));
	}

	/**
	 * Builds one map per key, in HashMap iteration order, which is not sorted by id. A null map or
	 * any exception yields an empty array. If a conversion returns null, its slot is not filled
	 * and stays null at the end of the array.
	 */
	public static C2OValueArray toC2OModelTypeValueArray(
			HashMap<Integer, SpectrumModel.ModelTypeAttribute> mAttrType) {
		try {
			if (mAttrType == null) {
				return new C2OValueArray(new C2OValueMap[0]);
			}

			C2OValueMap[] mAttr = new C2OValueMap[mAttrType.size()];
			C2OValueMap vm = null;
			Iterator<Integer> iter = mAttrType.keySet().iterator();

			int index = 0;
			while (iter.hasNext()) {
				Integer key = iter.next();
				vm = toC2OModelAttrValueMap(key, mAttrType.get(key));
				if (vm != null) {
					mAttr[index++] = vm;
				}
			}

			return new C2OValueArray(mAttr);
		} catch (Exception ex) {
			logger.error("Cannot create valuemap array for model type attributes",
					ex);
			return new C2OValueArray(new C2OValueMap[0]);
		}
	}

	/**
	 * id is read only when mAttrType is non-null, and a null mAttrType gives empty strings and
	 * false. On an exception this method returns null, which callers have to handle.
	 */
	protected static C2OValueMap toC2OModelAttrValueMap(Integer id,
			SpectrumModel.ModelTypeAttribute mAttrType) {
		C2OValueMap vm = new C2OValueMap();
		try {
			vm.addC2OField(new C2OField("ID", new C2OString((mAttrType == null ? ""
							: ("0x" + Integer.toHexString(id.intValue()))))));
			vm.addC2OField(new C2OField("Name", new C2OString((mAttrType == null ? ""
							: mAttrType.name))));
			vm.addC2OField(new C2OField("TypeID", new C2OString(
					(mAttrType == null ? "" : ("0x" + Integer
							.toHexString(mAttrType.typeId))))));
			vm.addC2OField(new C2OField("TypeName", new C2OString((mAttrType == null ? ""
							: mAttrType.typeName))));
			vm
					.addC2OField(new C2OField("GroupID", new C2OString(
							(mAttrType == null ? "" : ("0x" + Integer
									.toHexString(mAttrType.groupId))))));
			vm.addC2OField(new C2OField("Readable", new C2OBoolean(
					(mAttrType == null ? false : mAttrType.readable))));
			vm.addC2OField(new C2OField("Writable", new C2OBoolean(
					(mAttrType == null ? false : mAttrType.writable))));
			vm.addC2OField(new C2OField("IsList", new C2OBoolean(
					(mAttrType == null ? false : mAttrType.isList))));
		} catch (Exception ex) {
			logger.error("Cannot create ValueMap for attribute id = "
					+ id.intValue(), ex);
			return null;
		}

		return vm;
	}

	@SuppressWarnings("unchecked")
	public static C2OValueMap toC2OModelValueMap(
			HashMap<Integer, SpectrumModel.ModelTypeAttrValue> mDetail, SpectrumModel.CsCorbaModel cModel) {
		// Each field is named after its model type attribute when cModel knows the key, otherwise
		// "Attribute_" plus hex, so key 65536 gives "Attribute_10000". Simple strings become
		// string fields, with null mapped to ""; string lists become arrays; other kinds are
		// logged and left out. Null keys are skipped, and any exception returns an empty map.
		C2OValueMap vm = new C2OValueMap();
		C2OFieldDisplayInformation info = new C2OFieldDisplayInformation();
		info.setPage("Model");

		if (mDetail != null && cModel != null) {
			try {
				Iterator<Integer> iter = mDetail.keySet().iterator();

				while (iter.hasNext()) {
					Integer key = iter.next();

					if (key == null) {
						continue;
					}

					String retParam = "";

					if (cModel.mTypeAttr.containsKey(key)) {
						retParam = cModel.mTypeAttr.get(key).name;
					} else {
						retParam = "Attribute_" + Integer.toHexString(key);
					}

					if (mDetail.get(key).isSimpleString) {
						String strValue = mDetail.get(key).stringValue;
						vm.addC2OField(new C2OField(retParam, new C2OString(
								(strValue == null ? "" : strValue))));
					} else if (mDetail.get(key).isListString == true) {
						String[] strArrValue = mDetail.get(key).stringListValue;
						C2OValueArray cva = null;
						if (strArrValue == null || strArrValue.length <= 0) {
							cva = new C2OValueArray(new String[0]);
						} else if (strArrValue.length > 128) {
							String tempArray[] = new String[128];
							System.arraycopy(strArrValue, 0, tempArray, 0, 127);
							tempArray[127] = "Returning [128] values out of ["
									+ strArrValue.length + "] for attribute - "
									+ key;
							cva = new C2OValueArray(tempArray);
						} else {
							cva = new C2OValueArray(strArrValue);
						}
						vm.addC2OField(new C2OField(retParam, cva));
					} else {
						logger
								.error("Invalid attribute value passed for attribute id - "
										+ key);
					}
				}
			} catch (Exception ex) {
				logger.error("Unable to create ValueMap from Model Attribute IDs and Values list",ex);
				return new C2OValueMap();
			}

			// One shared display object puts every field on the "Model" page.
			for (C2OField field : vm.getC2OField()) {
				field.setC2OFieldDisplayInformation(info);
			}

			return vm;
		} else {
			logger.error("Null value of either model type properties or model data passed");
			return new C2OValueMap();
		}
	}

	@SuppressWarnings("unchecked")
	public static C2OValueMap[] toC2OModelValueMap(
			HashMap<Integer, SpectrumModel.ModelTypeAttrValue> mDetail, int[] attrIDList) {
		// The result is parallel to attrIDList. A known attribute type starts the map with the
		// seven descriptive fields, and a "Value" field is then added. A null mDetail or any
		// exception returns a zero-length array, not one of attrIDList's length.
		C2OValueMap[] vma = new C2OValueMap[attrIDList.length];

		if (mDetail != null) {
			try
			{			
				for(int i = 0; i < attrIDList.length; i++) {
					C2OValueMap vm = new C2OValueMap();
					if (mDetail.containsKey(attrIDList[i])) {
						Integer key = attrIDList[i];
	
						if (mDetail.get(key).mTypeAttr != null) {
							vm = toC2OModelAttrValueMap(key, mDetail.get(key).mTypeAttr);
						}
						if (mDetail.get(key).isSimpleString) {
							String strValue = mDetail.get(key).stringValue;
							vm.addC2OField(new C2OField("Value", new C2OString(
									(strValue == null ? "" : strValue))));
						} else if (mDetail.get(key).isListString == true) {
							String[] strArrValue = mDetail.get(key).stringListValue;
							C2OValueArray cva = null;
							if (strArrValue == null || strArrValue.length <= 0) {
								cva = new C2OValueArray(new String[0]);
							} else if (strArrValue.length > 128) {
								String tempArray[] = new String[128];
								System.arraycopy(strArrValue, 0, tempArray, 0, 127);
								tempArray[127] = "Returning [128] values out of ["
										+ strArrValue.length + "] for attribute - "
										+ key;
								cva = new C2OValueArray(tempArray);
							} else {
								cva = new C2OValueArray(strArrValue);
							}
							vm.addC2OField(new C2OField("Value", cva));
						} else {
							logger.error("Invalid attribute value passed for attribute id - "
											+ key);
						}
					} else {
						// The id is logged in hex, and an empty "Value" is still added, so every
						// slot keeps a Value field.
						logger.warn("Attribute [0x" + Integer.toHexString(attrIDList[i]) + "] not retrieved for specified model");
						vm.addC2OField(new C2OField("Value", new C2OString("")));						
					}
					vma[i] = vm;
				}
			} catch (Exception ex) {
				logger.error("Unable to create ValueMap from Model Attribute IDs and Values list",ex);
				return new C2OValueMap[0];
			}
			return vma;
		} else {
			logger.error("Null value of either model type properties or model data passed");
			return new C2OValueMap[0];
		}
	}

	/**
	 * Each entry is converted with the standard model attributes, and the result is capped at max
	 * like toC2OValue, so max must be at least 1. A null or empty list gives a one-element array
	 * built from toC2OEventValueMap(null).
	 */
	public static C2OValueArray toC2OModelValueArray(
			List<HashMap<Integer, SpectrumModel.ModelTypeAttrValue>> mDetail, int max) {
		if (mDetail != null && mDetail.size() > 0) {
			C2OValueMap[] ve = new C2OValueMap[Math.min(max, (mDetail.size()))];
			int ix = 0;

			for (HashMap<Integer, SpectrumModel.ModelTypeAttrValue> mAttr : mDetail) {
				ve[ix++] = toC2OModelValueMap(mAttr);

				if (ix >= max) {
					break;
				}
			}

			return new C2OValueArray(ve);
		}

		return new C2OValueArray(toC2OEventValueMap(null));
	}

	public static List<HashMap<Integer, SpectrumModel.ModelTypeAttrValue>> filterModelIPSubnet(
			List<HashMap<Integer, SpectrumModel.ModelTypeAttrValue>> mAttrList, InetAddress ip,
			InetAddress mask) {
		// Entries are kept in input order. An entry whose network address is missing, is not a
		// simple string, or cannot be resolved is left out, and any exception is logged.
		List<HashMap<Integer, SpectrumModel.ModelTypeAttrValue>> retAttrList = new ArrayList<HashMap<Integer, SpectrumModel.ModelTypeAttrValue>>();
		String maskedIP = getMaskedIP(ip, mask);

		if (mAttrList != null && mAttrList.size() > 0) {
			for (HashMap<Integer, SpectrumModel.ModelTypeAttrValue> mAttr : mAttrList) {
				try {
					if (mAttr.containsKey(SpectrumModel.NETWORK_ADDRESS)
							&& mAttr.get(SpectrumModel.NETWORK_ADDRESS).isSimpleString == true) {
						// InetAddress.getByName parses literal addresses directly but resolves
						// host names through the name service, which may block.
						InetAddress modelIP = InetAddress
								.getByName(mAttr.get(SpectrumModel.NETWORK_ADDRESS).stringValue);

						if (maskedIP.equals(getMaskedIP(modelIP, mask)))
							retAttrList.add(mAttr);
					}
				} catch (Exception ex) {
					logger
							.error(
									"Unable to retrieve and match network_address and subnet",
									ex);
				}
			}
		}

		return retAttrList;
	}

	/**
	 * ANDs the address and mask byte by byte and returns the textual form, upper-cased so that
	 * IPv6 hex digits compare consistently. If the two lengths differ, such as an IPv4 address
	 * with an IPv6 mask, the loop is skipped and every byte stays zero. Failures are logged and
	 * return "".
	 */
	protected static String getMaskedIP(InetAddress ip, InetAddress mask) {
		try {
			byte[] ipAdd = ip.getAddress();
			byte[] maskAdd = mask.getAddress();
			byte[] calcAdd = new byte[ipAdd.length];

			if (ipAdd.length == maskAdd.length) {
				for (int i = 0; i < ipAdd.length; i++) {
					calcAdd[i] = (byte) (ipAdd[i] & maskAdd[i]);
				}
			}

			final InetAddress maskedIP = InetAddress.getByAddress(calcAdd);

			return maskedIP.getHostAddress().toUpperCase();
		} catch (Exception ex) {
			logger.error("Unable to create masked IP using IP ["
					+ ip.getHostAddress() + "] and mask ["
					+ mask.getHostAddress() + "]", ex);
			return "";
		}
	}

	@SuppressWarnings("unchecked")
	protected static C2OValueMap toC2OModelValueMap(
			HashMap<Integer, SpectrumModel.ModelTypeAttrValue> mDetail) {
		// Emits one field per id in SpectrumModel.StdModelAttributes, in that order. Name and type
		// come from ModelAttributesEnum when it knows the id; otherwise the name is "Attribute_"
		// plus hex and the type stays 0, which is string. An id missing from mDetail still gets an
		// empty string field.
		C2OValueMap vm = new C2OValueMap();
		if (mDetail != null) {
			try {
				int[] mStdAttrs = SpectrumModel.StdModelAttributes;

				for (int i = 0; i < mStdAttrs.length; i++) {

					// 0 = string, 1 = integer, 2 = boolean, 3 = date
					int fieldType = 0;

					String fieldName = "";

					if (SpectrumModel.ModelAttributesEnum.exists(mStdAttrs[i])) {
						fieldName = SpectrumModel.ModelAttributesEnum.get(mStdAttrs[i])
								.param();
						fieldType = SpectrumModel.ModelAttributesEnum.get(mStdAttrs[i])
								.type();
					} else {
						fieldName = "Attribute_"
								+ Integer.toHexString(mStdAttrs[i]);
					}

					C2OValue cval = null;

					if (mDetail.containsKey(mStdAttrs[i])) {
						String strValue = mDetail.get(mStdAttrs[i]).stringValue;

						switch (fieldType) {
						// Text that StringToBoolean does not recognise becomes an empty string
						// field, not a Boolean.
						case 2:
							Boolean boolVal = StringToBoolean
									.getValue(strValue);
							if (boolVal != null) {
								cval = new C2OBoolean(boolVal);
							} else {
								cval = new C2OString("");
							}
							break;
						// Whitespace, commas and quotes are stripped first, so "1,234" becomes
						// 1234. If parsing still fails, the original text is kept as a string
						// field.
						case 1:
							try {
								cval = new C2OInteger(Integer.valueOf(trimStringForInteger(strValue)).intValue());
							} catch (Exception ex) {
								logger.warn("Integer value [" + strValue	+ "] could not be parsed",ex);
								cval = new C2OString(strValue);
							}
							break;
						case 3:
							// A new SimpleDateFormat is made for each value, since that class is
							// not thread-safe. Text that does not parse in this format is kept as
							// a string field.
							DateFormat df = new SimpleDateFormat(SvcConstants.SPECTRUM_DATE_FORMAT);
							try {
								Date dt = df.parse(strValue);
								cval = new C2ODate(dt, dt, SvcConstants.SPECTRUM_DATE_FORMAT);
							} catch (Exception ex) {
								logger.warn("Date value [" + strValue
										+ "] could not be parsed to format ["
										+ SvcConstants.SPECTRUM_DATE_FORMAT + "]",ex);
								cval = new C2OString(strValue);
							}
							break;
						case 0:
						default:
							cval = new C2OString(
									(!mDetail.containsKey(mStdAttrs[i]) ? ""
											: mDetail.get(mStdAttrs[i]).stringValue));
							break;
						}

					} else {
						cval = new C2OString("");
					}

					if (cval != null) {
						vm.addC2OField(new C2OField(fieldName, cval));
					}
				}
			} catch (Exception ex) {
				logger.error("Unable to create ValueMap from Model Attribute IDs and Values list",ex);
				return new C2OValueMap();
			}

			return vm;
		} else {
			logger.error("Null value of either model type properties or model data passed");
			return new C2OValueMap();
		}
	}

	/**
	 * Steps run in a fixed order. The page name is set first, then the version (defaulting to "v9"
	 * when empty or invalid) selects the filter factory, which must exist before SvcParameters is
	 * built. Domain, user id and password are required, and each throws a C2OException naming the
	 * missing field. The port is optional.
	 */
	protected void setServiceOperationProperties() throws Exception {
		String fieldName = "";

		try {
			super.setPageName();

			fieldName = "SpectrumVersion";
			C2OValue val = SvcOpDataHelper.getServiceOperationDataByType(
					getGroupName(), fieldName, getParamValueMap(),
					getConfigurationHandler(), C2OValueTypeList.STRING);
			final String serverVersion = SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val) ? 
					"v9" : ((C2OString) val).getValue();

			filterFactory = new SpectrumServerConnectionFactory().getFilterFactory(serverVersion);
			params = new SvcParameters(this.filterFactory);
			
			params.setServerVersion(serverVersion);
			
			fieldName = "SpectrumDomainId";
			val = SvcOpDataHelper.getServiceOperationDataByType(
					getGroupName(), fieldName, getParamValueMap(),
					getConfigurationHandler(), C2OValueTypeList.STRING);

			if (SvcOpDataHelper
					.emptyNullOrInvalidC2OValueOnType(val)) {
				throw new C2OException("Invalid/missing " + fieldName
						+ " value");
			}

			String strValue = ((C2OString) val).getValue();
			params.setDomainId(strValue);

			fieldName = "SpectrumUserId";
			val = SvcOpDataHelper.getServiceOperationDataByType(
					getGroupName(), fieldName, getParamValueMap(),
					getConfigurationHandler(), C2OValueTypeList.STRING);

			if (SvcOpDataHelper
					.emptyNullOrInvalidC2OValueOnType(val)) {
				throw new C2OException("Invalid/missing " + fieldName
						+ " value");
			}

			strValue = ((C2OString) val).getValue();
			params.setSpectrumUserId(strValue);

			fieldName = "SpectrumUserPwd";
			val = SvcOpDataHelper.getServiceOperationDataByType(
					getGroupName(), fieldName, getParamValueMap(),
					getConfigurationHandler(), C2OValueTypeList.STRING);

			if (SvcOpDataHelper
					.emptyNullOrInvalidC2OValueOnType(val)) {
				throw new C2OException("Invalid/missing " + fieldName
						+ " value");
			}

			strValue = ((C2OString) val).getValue();
			params.setSpectrumUserPwd(strValue);

			fieldName = "SpectrumPort";
			val = SvcOpDataHelper.getServiceOperationDataByType(
					getGroupName(), fieldName, getParamValueMap(),
					getConfigurationHandler(), C2OValueTypeList.INTEGER);
			// The value is cast to C2OInteger. Only a positive port is stored, so zero, a negative
			// value or a missing value leaves the params default in place.
			if (val != null) {
				int intValue = ((C2OInteger) val).getValue();
				if (intValue > 0) {
					params.setSpectrumPort(new Integer(intValue));
				}
			}
		} catch (Exception e) {
			// Rethrows unchanged, so every configuration error reaches the caller.
			throw e;
		}
	}

	@Override
	public void addResponseField(C2OField fld) {
		// Every single-argument addition, including those from updateResponseMap, lands on
		// SvcConstants.OP_RESULT_PAGE.
		addResponseField(fld, SvcConstants.OP_RESULT_PAGE);
	}

	public void addResponseField(C2OField fld, String page) {
		// Replaces any display information fld already carried with a new object that sets only
		// the page.
		C2OFieldDisplayInformation info = new C2OFieldDisplayInformation();
		info.setPage(page);
		fld.setC2OFieldDisplayInformation(info);
		super.addResponseField(fld);
	}

	/**
	 * Both the field name and the label turn '-' into '_', so "my-var" becomes "my_var", and the
	 * value is stored as a string. The field then passes through addResponseField(fld), which in
	 * this class replaces the display information built here with one that holds only
	 * OP_RESULT_PAGE.
	 */
	protected void updateResponseMap(String dataSetVarName,
			String dataSetVarValue) {
		C2OField savedFld = new C2OField();
		savedFld.setIsStandardParam(true);
		savedFld.setName(dataSetVarName.replace('-', '_'));

		C2OFieldDisplayInformation displayInfo = new C2OFieldDisplayInformation();
		displayInfo.setPage(pageName);
		displayInfo.setLabel(dataSetVarName.replace('-', '_'));
		displayInfo.setDescription("");

		C2OString savedVar = new C2OString();
		savedVar.setValue(dataSetVarValue);

		savedFld.setC2OValue(savedVar);
		savedFld.setC2OFieldDisplayInformation(displayInfo);

		addResponseField(savedFld);
	}

}
