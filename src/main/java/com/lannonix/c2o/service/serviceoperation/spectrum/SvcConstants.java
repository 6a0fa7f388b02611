/*
 * Holds the shared names and limits used by the Spectrum service operations: row limits, the
 * boolean words accepted from users and the Spectrum-side boolean strings, a date pattern, and the
 * field names under which parameters and value maps are read or written. The runners pass these
 * names to SvcOpDataHelper lookups, so a name's text decides which input field is read.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

/**
 * All constants used by the service
 *
 */
public class SvcConstants {
		// default max rows to fetch
	public static final int MAX_ROWS = 1024;
	/**
	 * Row limit for attribute fetches, one eighth of the general MAX_ROWS limit of 1024.
	 */
	public static final int ATTRIBUTE_MAX_ROWS = 128;
	// need this for converting booleans from user to spectrum and vice versa
	public static final String [] BOOLEAN_TRUE_VALUES = {"YES", "TRUE", "1"};
	/**
	 * Paired with BOOLEAN_TRUE_VALUES, three entries each; the runners' error messages list the
	 * same Yes/No, True/False and 1/0 pairs. The entries are upper case, so input must be compared
	 * without regard to case to match them.
	 */
	public static final String [] BOOLEAN_FALSE_VALUES = {"NO", "FALSE", "0"};
	/**
	 * Lower-case boolean strings on the Spectrum side, kept apart from the upper-case user words
	 * above.
	 */
	public static final String SPECTRUM_TRUE_STRING = "true";
	public static final String SPECTRUM_FALSE_STRING = "false";
	// default date format used to get/parse date in spectrum
	public static final String SPECTRUM_DATE_FORMAT = "MMM dd, yyyy hh:mm:ss a";
	// this is the name of the 'Results' page in the output spreadsheet
	public static final String OP_RESULT_PAGE = "Operation Results";
	// value field name in spreadsheet output
	public static final String VALUE_FIELD = "Value";
	// alarm field names - used in value maps
	public static final String ALARM_ATTRIBUTES_VM = "AlarmAttributes";
	/**
	 * Value map names for model attributes, alarm and model details, and the alarm, event and
	 * model lists.
	 */
	public static final String MODEL_ATTRIBUTES_VM = "ModelAttributes"; 
	public static final String ALARM_DETAIL_VM = "Alarm";
	public static final String MODEL_DETAIL_VM = "Model";
	public static final String ALARM_LIST_VM = "Alarms";
	public static final String EVENT_LIST_VM = "Events";
	public static final String MODEL_LIST_VM = "Models";
	// spectrum server parameters - these are internal parameters to the Spectrum Service - used for getting a server connection
	public static final String SPECTRUM_VERSION = "SpectrumVersion";
	/**
	 * Parameter names for the per-request fetch limits of alarms, events and models, each kept
	 * distinct from the MAX_ROWS default.
	 */
	public static final String SPECTRUM_MAX_ALARMS = "MaxSpectrumAlarmFetch";
	public static final String SPECTRUM_MAX_EVENTS = "MaxSpectrumEventFetch";
	public static final String SPECTRUM_MAX_MODELS = "MaxSpectrumModelFetch";
	/**
	 * Names of the connection settings; the runners open their server connection from the domain,
	 * user, password and port values held in params.
	 */
	public static final String SPECTRUM_DOMAIN_ID = "SpectrumDomainId";
	public static final String SPECTRUM_USER_ID = "SpectrumUserId";
	public static final String SPECTRUM_USER_PWD = "SpectrumUserPwd";
	public static final String SPECTRUM_PORT = "SpectrumPort";
	// alarm parameters - spreadsheet parameters
	public static final String ALARM_ID = "AlarmID";
	/**
	 * Alarm parameter names; the severity and date pairs mark lower and upper bounds of a range.
	 */
	public static final String ALARM_MODEL_ID = "AlarmModelID";
	public static final String ALARM_MIN_SEV = "AlarmMinSeverity";
	public static final String ALARM_MAX_SEV = "AlarmMaxSeverity";
	public static final String ALARM_EARLIEST_DT = "AlarmEarliestDate";
	public static final String ALARM_LATEST_DT = "AlarmLatestDate";
	public static final String ALARM_TROUBLESHOOTER = "AlarmTroubleshooter";
	public static final String ALARM_TICKET_ID = "AlarmTicketID";
	public static final String ALARM_ACKNOWLEDGE = "AlarmAcknowledge";
	public static final String ALARM_CLEARABLE = "AlarmClearable";
	public static final String ALARM_WEB_URL = "AlarmURL";
	public static final String ALARM_STATUS = "AlarmStatus";
	/**
	 * IsTroubleTicketURL is a flag name and TroubleTicketURL holds the URL it refers to; the two
	 * go together.
	 */
	public static final String ALARM_IS_TICKET_URL = "IsTroubleTicketURL";
	public static final String ALARM_TICKET_URL = "TroubleTicketURL";

	// event parameters - spreadsheet parameters
	public static final String EVENT_ID = "EventID"; 
	/**
	 * Event parameter names; min and max severity and earliest and latest date form range bounds,
	 * as for alarms.
	 */
	public static final String EVENT_MIN_SEV = "EventMinSeverity";
	public static final String EVENT_MAX_SEV = "EventMaxSeverity";
	public static final String EVENT_EARLIEST_DT = "EventEarliestDate";
	public static final String EVENT_LATEST_DT = "EventLatestDate";
	public static final String EVENT_CREATOR = "EventCreator";
	public static final String EVENT_MODEL_NAME = "EventModelName";
	public static final String EVENT_MODEL_TYPE_NAME = "EventModelTypeName";
	public static final String EVENT_MODEL_ID = "EventModelID";
	public static final String EVENT_CAUSE = "EventCause";
	public static final String EVENT_SEVERITY = "EventSeverity";

	// model parameters - spreadsheet parameters
	public static final String MODEL_ID = "ModelID";
	/**
	 * Prefix, contain and suffix are three separate name-match fields for model searches.
	 */
	public static final String MODEL_NAME_PREFIX = "ModelNamePrefix";
	public static final String MODEL_NAME_CONTAIN = "ModelNameContain";
	public static final String MODEL_NAME_SUFFIX = "ModelNameSuffix";
	public static final String MODEL_IP_ADDRESS = "ModelIPAddress";
	/**
	 * UseIPAddressMask is the flag for whether ModelIPAddressMask is applied alongside
	 * ModelIPAddress.
	 */
	public static final String MODEL_USE_IP_MASK = "UseIPAddressMask";
	public static final String MODEL_IP_ADD_MASK = "ModelIPAddressMask";
	public static final String MODEL_TYPE_NAME = "ModelTypeName";
	/**
	 * SetModelMaintenanceRunner reads this name and SetModelHibernateRunner reads the next one, in
	 * both cases as optional strings.
	 */
	public static final String MODEL_IN_MAINTENANCE = "ModelInMaintenance";
	public static final String MODEL_IN_HIBERNATE = "ModelInHibernate";
	public static final String MODEL_DESCRIPTION = "ModelDescription";
	public static final String MODEL_CONTACT_PERSON = "ModelContactPerson";
	public static final String MODEL_DEVICE_LOCATION = "ModelDeviceLocation";
	public static final String MODEL_DEVICE_TYPE = "ModelDeviceType";
	public static final String MODEL_CLASS = "ModelClass";
	public static final String MODEL_ICMP_PACKET_SIZE = "ModelICMPPacketSize";
	public static final String MODEL_IS_EVENT_CREATE = "ModelEventCreate";
	public static final String MODEL_POLLING_INTERVAL = "ModelPollingInterval";
	/**
	 * Orange, red and yellow threshold names for a model, each its own parameter.
	 */
	public static final String MODEL_ORANGE_THRESHOLD = "ModelOrangeThreshold";
	public static final String MODEL_RED_THRESHOLD = "ModelRedThreshold";
	public static final String MODEL_YELLOW_THRESHOLD = "ModelYellowThreshold";
	public static final String MODEL_NOTES = "ModelNotes";

	// attribute fields
	public static final String ATTRIBUTE_USE_VM = "UseValueMap";
	/**
	 * Names that choose between value-map input and array input for attributes, and that hold the
	 * attribute ID and value lists.
	 */
	public static final String ATTRIBUTE_VM_ARRAY = "AttributeVmArray";
	public static final String ATTRIBUTE_ID_ARRAY = "AttributeIDList";
	public static final String ATTRIBUTE_VALUE_ARRAY = "AttributeValList";
	public static final String ATTRIBUTE_USE_ARRAY = "UseArray";
	public static final String ATTRIBUTE_ARRAY = "AttributeArray"; 
	// value map sub fields
	public static final String ATTRIBUTE_VM_ID_FIELD = "Keys";
	/**
	 * Keys and Values are the sub-field names inside an attribute value map and are meant to be
	 * used as a pair.
	 */
	public static final String ATTRIBUTE_VM_VAL_FIELD = "Values";

}
