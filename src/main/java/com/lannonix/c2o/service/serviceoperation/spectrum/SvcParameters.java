/*
 * Holds the inputs for one Spectrum service operation: connection settings, alarm fields to write,
 * alarm and model filter criteria, and attribute ID/value data, each behind a plain getter and
 * setter. The constructor gives every string an empty default and every counter zero. Callers such
 * as the alarm runner can therefore test length() > 0 to tell a supplied value from an absent one.
 * Filters passed to addFilter are folded into a single tree using the factory given at
 * construction. The trouble ticket becomes an HTML link only when setTroubleTicketToUrl runs after
 * the ticket text is set, since it wraps whatever the ticket holds at that moment.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.util.C2OException;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * <b>SvcParameters.java</b>
 * <p>
 * This class defines the parameters/data elements necessary for executing the
 * parent service operation. These data elements are set from the user input data from the UI.
 * </p>
 */

public class SvcParameters {

    /**
     * Starts at 512 in the constructor; no code here checks its range.
     */
    private int maxRows;

    private String serverVersion;

    private String domainId;

    private String spectrumUserId;

    private String spectrumUserPwd;

    /**
     * Boxed so it can be passed as an Integer to the connection factory; it starts at 0, not null.
     */
    private Integer spectrumPort;

    /* alarm related properties */
    private String alarmID;

    private String alarmWebUrl;

    private String alarmTroubleshooter;

    private String alarmTicket;

    private String alarmStatus;

    private String alarmAcknowledge;

    private String alarmClearable;

    /**
     * The constructor does not set this field, so it is false by Java default until
     * setCreateTicketUrl runs.
     */
    private boolean createTicketUrl;

    /* filter criteria related attributes for alarms */

    private int eventModelID;

    private int eventCause;

    private int eventSeverity;

    /* model related properties */

    private int modelID;

    private String modelNamePrefix;

    private String modelNameContain;

    private String modelNameSuffix;

    /**
     * Null until setModelIPAddress parses a value successfully.
     */
    InetAddress modelIPAddress;

    private boolean useIPAddressMask;

    InetAddress modelIPAddressMask;

    private String modelTypeName;

    private String modelInMaintenance;

    private String modelInHibernate;

    /**
     * Maps attribute ID to value and is filled one entry at a time through setModelAttrsValues.
     */
    private HashMap<Integer, String> modelAttrsValues;

    /* model attribute values related data elements */

    private boolean useValueMap;

    private boolean useArray;

    /**
     * No default is assigned, so both arrays stay null until their setters run.
     */
    private int attrIdArray[];

    private String attrValueArray[];

    /* filter hierarchy */

    private SpectrumFilter filterNode;

    /**
     * Supplied by the constructor and used only by addFilter to join filters; a null factory
     * causes a failure only when a second filter is added.
     */
    protected SpectrumFilterFactory filterFactory;

    /**
     * Convenience method to convert a string value to a Boolean
     */

    public Boolean isBooleanTrue(String strValue) {
        // Delegates to SvcOp.StringToBoolean; the alarm runner treats a null result as an
        // unrecognized value and rejects it.
        return SvcOp.StringToBoolean.getValue(strValue);
    }

    /*
     * Constructor
     */
    public SvcParameters(SpectrumFilterFactory f) {
        // some default values
        maxRows = 512;
        // Empty strings rather than null let callers such as the alarm runner call length()
        // directly on these values.
        serverVersion = "";
        domainId = "";
        spectrumUserId = "";
        spectrumUserPwd = "";
        spectrumPort = new Integer(0);

        // alarm related attributes
        alarmID = "";
        alarmWebUrl = "";
        alarmTroubleshooter = "";
        alarmTicket = "";
        alarmStatus = "";
        alarmAcknowledge = "";
        alarmClearable = "";
        eventModelID = 0;
        eventCause = 0;
        eventSeverity = 0;

        // model related attributes
        modelID = 0;
        modelNamePrefix = "";
        modelNameContain = "";
        modelNameSuffix = "";
        modelIPAddress = null;
        useIPAddressMask = false;
        modelIPAddressMask = null;
        modelTypeName = "";
        modelInMaintenance = "";
        modelInHibernate = "";
        // Each instance gets its own map, so attribute values set on one parameter set never
        // appear in another.
        modelAttrsValues = new HashMap<Integer, String>();

        // static configuration related attributes
        useValueMap = false;
        useArray = false;

        // filtering criteria
        filterNode = null;

        // filter factory is passed
        filterFactory = f;

    }

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String version) {
        this.serverVersion = version;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public Integer getSpectrumPort() {
        return spectrumPort;
    }

    public void setSpectrumPort(Integer spectrumPort) {
        this.spectrumPort = spectrumPort;
    }

    public String getSpectrumUserId() {
        return spectrumUserId;
    }

    public void setSpectrumUserId(String spectrumUserId) {
        this.spectrumUserId = spectrumUserId;
    }

    public String getSpectrumUserPwd() {
        return spectrumUserPwd;
    }

    public void setSpectrumUserPwd(String spectrumUserPwd) {
        this.spectrumUserPwd = spectrumUserPwd;
    }

    /*
     * Returns the filter that was added
     */
    public SpectrumFilter getFilter() {
        // Null until the first addFilter call; after that it is the root of the combined tree.
        return filterNode;
    }

    /*
     * Sets the filter if no filter was added yet, otherwise combines it
     * with the existing filter using the AND operator
     */
    public void addFilter(SpectrumFilter attrf) throws C2OException {
        // Any exception from the factory, including one caused by a null factory on the second
        // call, becomes a C2OException with a fixed message, and filterNode keeps its prior value
        // because the assignment comes after the combine.
        try {

            // first filter becomes the node as is

            if (filterNode == null) {
                filterNode = attrf;
            } else {

                // apply "AND" operator (4) for the two filters

                SpectrumFilter andNode = filterFactory.combineFilters(4, filterNode, attrf);
                // Adding f1, then f2, then f3 yields combine(combine(f1, f2), f3), so the newest
                // filter is always the right operand.
                filterNode = andNode;

            }
        } catch (Exception ex) {
            throw new C2OException("Invalid Filters");
        }
    }

    public String getAlarmID() {
        return alarmID;
    }

    public void setAlarmID(String alarmID) {
        this.alarmID = alarmID;
    }

    public String getAlarmWebUrl() {
        return alarmWebUrl;
    }

    public void setAlarmWebUrl(String alarmWebUrl) {
        this.alarmWebUrl = alarmWebUrl;
    }

    public String getAlarmTroubleshooter() {
        return alarmTroubleshooter;
    }

    public void setAlarmTroubleshooter(String alarmTroubleshooter) {
        this.alarmTroubleshooter = alarmTroubleshooter;
    }

    public String getAlarmTicket() {
        return alarmTicket;
    }

    public void setAlarmTicket(String alarmTicket) {
        this.alarmTicket = alarmTicket;
    }

    public String getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(String alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public String getAlarmAcknowledge() {
        return alarmAcknowledge;
    }

    public void setAlarmAcknowledge(String alarmAcknowledge) {
        this.alarmAcknowledge = alarmAcknowledge;
    }

    public String getAlarmClearable() {
        return alarmClearable;
    }

    public void setAlarmClearable(String alarmClearable) {
        this.alarmClearable = alarmClearable;
    }

    public int getEventModelID() {
        return eventModelID;
    }

    public void setEventModelID(int eventModelID) {
        this.eventModelID = eventModelID;
    }

    public int getEventCause() {
        return eventCause;
    }

    public void setEventCause(int eventCause) {
        this.eventCause = eventCause;
    }

    public int getEventSeverity() {
        return eventSeverity;
    }

    public void setEventSeverity(int eventSeverity) {
        this.eventSeverity = eventSeverity;
    }

    public int getModelID() {
        return modelID;
    }

    public void setModelID(int modelID) {
        this.modelID = modelID;
    }

    public String getModelNamePrefix() {
        return modelNamePrefix;
    }

    public void setModelNamePrefix(String modelNamePrefix) {
        this.modelNamePrefix = modelNamePrefix;
    }

    public String getModelNameContain() {
        return modelNameContain;
    }

    public void setModelNameContain(String modelNameContain) {
        this.modelNameContain = modelNameContain;
    }

    public String getModelNameSuffix() {
        return modelNameSuffix;
    }

    public void setModelNameSuffix(String modelNameSuffix) {
        this.modelNameSuffix = modelNameSuffix;
    }

    public InetAddress getModelIPAddress() {
        return modelIPAddress;
    }

    public boolean setModelIPAddress(String modelIPAddress) {
        try {
            // getByName accepts a literal address or a host name, and a name may trigger a lookup;
            // on any failure the previous address is kept and false tells the caller the input was
            // rejected.
            InetAddress ip = InetAddress.getByName(modelIPAddress);
            this.modelIPAddress = ip;
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public InetAddress getModelIPAddressMask() {
        return modelIPAddressMask;
    }

    public boolean setModelIPAddressMask(String modelIPAddressMask) {
        try {
            // Parsed the same way as the address; the useIPAddressMask flag is separate and is not
            // changed here.
            InetAddress mask = InetAddress.getByName(modelIPAddressMask);
            this.modelIPAddressMask = mask;
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public boolean getUseIPAddressMask() {
        return useIPAddressMask;
    }

    public void setUseIPAddressMask(boolean useIPAddressMask) {
        this.useIPAddressMask = useIPAddressMask;
    }

    public String getModelTypeName() {
        return modelTypeName;
    }

    public void setModelTypeName(String modelTypeName) {
        this.modelTypeName = modelTypeName;
    }

    public String getModelInMaintenance() {
        return modelInMaintenance;
    }

    public void setModelInMaintenance(String modelInMaintenance) {
        this.modelInMaintenance = modelInMaintenance;
    }

    public String getModelInHibernate() {
        return modelInHibernate;
    }

    public void setModelInHibernate(String modelInHibernate) {
        this.modelInHibernate = modelInHibernate;
    }

    public HashMap<Integer, String> getModelAttrsValues() {
        // Returns the live map, so changes the caller makes to it show up in this object.
        return modelAttrsValues;
    }

    public void setModelAttrsValues(int attrID, String attrValue) {
        // A repeated attrID replaces the earlier value, as HashMap.put does.
        modelAttrsValues.put(attrID, attrValue);
    }

    public boolean getCreateTicketUrl() {
        return createTicketUrl;
    }

    public void setCreateTicketUrl(boolean createTicketUrl) {
        this.createTicketUrl = createTicketUrl;
    }

    public void setTroubleTicketToUrl(String ticketUrl) {
        // Wraps the ticket text held at call time, so setAlarmTicket must run first. For ticket T1
        // and URL q?a&b the result is <a href="q?a&amp;b">T1</a>. An unset ticket gives an empty
        // link text, and a null URL gives an empty href.
        alarmTicket = "<a href=\"" + escapeHtml(ticketUrl) + "\">" + escapeHtml(alarmTicket) + "</a>";
    }

    /**
     * A null input becomes an empty string. For example, a"b<c becomes a&quot;b&lt;c.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        // The input length is only a starting capacity; each escape lengthens the output and the
        // builder grows as needed.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            // Single quotes are escaped too, so the result also fits inside a single-quoted
            // attribute.
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public boolean getUseValueMap() {
        return useValueMap;
    }

    public void setUseValueMap(boolean useValueMap) {
        this.useValueMap = useValueMap;
    }

    public boolean getUseArray() {
        return useArray;
    }

    public void setUseArray(boolean useArray) {
        this.useArray = useArray;
    }

    public int[] getAttributeIDArray() {
        // Returns the stored array itself, so a caller that modifies it changes this object's
        // data; the same holds for the value array.
        return attrIdArray;
    }

    public void setAttributeIDArray(int[] attrIdArray) {
        this.attrIdArray = attrIdArray;
    }

    public String[] getAttrValueArray() {
        return attrValueArray;
    }

    public void setAttrValueArray(String[] attrValueArray) {
        this.attrValueArray = attrValueArray;
    }

}
