/*
 * Builds SpectrumFilter wrappers around server Filter nodes. Each create method binds one
 * attribute ID, a relation code and a value, and combineFilters joins two filters under an
 * operator code into a tree. The attribute IDs come from SpectrumAlarm, SpectrumModel and
 * SpectrumService, so a filter tests the same attribute the connection reads. The connection's
 * fetch methods pass the filter's node to the server.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import java.util.Date;

import standin.spectrum.Filter;
import standin.spectrum.SpectrumService;

/**
 * Makes the filters the runners search with. Relations: 0 equals, 1 at most, 2 at least,
 * 3 contains, 7 starts with, 8 ends with; filters are combined with 4, AND.
 */
public class SpectrumFilterFactory {

	/**
	 * Every single-attribute filter goes through here, and the value is passed on unchanged as an
	 * Object, so its Java type follows the create method's parameter.
	 */
	private static SpectrumFilter filter(int attrID, int relation, Object value) {
		return new SpectrumFilter(new Filter(attrID, relation, value));
	}

	/**
	 * Only the nodes are taken from the arguments, so one filter can appear in several
	 * combinations. For example, combineFilters(4, createAlarmSeverityFilter(2, 3),
	 * createAlarmAckFilter(0, false)) matches unacknowledged alarms of severity 3 or more.
	 */
	public SpectrumFilter combineFilters(int operator, SpectrumFilter first, SpectrumFilter second) {
		return new SpectrumFilter(new Filter(operator, first.node, second.node));
	}

	/* alarm filters */

	public SpectrumFilter createModelHandleFilter(int modelHandle) {
		// The relation is fixed at 0, equals, so a handle matches exactly one model's alarms.
		return filter(SpectrumAlarm.MODEL_HANDLE, 0, modelHandle);
	}

	public SpectrumFilter createAlarmSeverityFilter(int relation, int severity) {
		return filter(SpectrumAlarm.SEVERITY, relation, severity);
	}

	public SpectrumFilter createAlarmCreationDateFilter(int relation, Date date) {
		return filter(SpectrumAlarm.CREATION_DATE, relation, date);
	}

	public SpectrumFilter createTroubleshooterFilter(int relation, String troubleshooter) {
		return filter(SpectrumAlarm.TROUBLESHOOTER, relation, troubleshooter);
	}

	public SpectrumFilter createTicketIDFilter(int relation, String ticketID) {
		return filter(SpectrumAlarm.TICKET_ID, relation, ticketID);
	}

	public SpectrumFilter createAlarmStatusFilter(int relation, String status) {
		return filter(SpectrumAlarm.STATUS, relation, status);
	}

	public SpectrumFilter createAlarmAckFilter(int relation, Boolean acknowledged) {
		return filter(SpectrumAlarm.ACKNOWLEDGED, relation, acknowledged);
	}

	public SpectrumFilter createAlarmClearableFilter(int relation, Boolean clearable) {
		return filter(SpectrumAlarm.CLEARABLE, relation, clearable);
	}

	/* event filters */

	public SpectrumFilter createEventIDFilter(String eventID) {
		// As with the handle filter, an event ID is matched only by equality.
		return filter(SpectrumService.EVENT_ID, 0, eventID);
	}

	public SpectrumFilter createEventSeverityFilter(int relation, int severity) {
		return filter(SpectrumService.EVENT_SEVERITY, relation, severity);
	}

	public SpectrumFilter createEventCreationDateFilter(int relation, Date date) {
		return filter(SpectrumService.EVENT_DATE, relation, date);
	}

	public SpectrumFilter createEventCreatorFilter(int relation, String creator) {
		return filter(SpectrumService.EVENT_CREATOR, relation, creator);
	}

	public SpectrumFilter createEventModelNameFilter(int relation, String modelName) {
		return filter(SpectrumService.EVENT_MODEL_NAME, relation, modelName);
	}

	public SpectrumFilter createEventModelTypeFilter(int relation, String modelTypeName) {
		return filter(SpectrumService.EVENT_MODEL_TYPE_NAME, relation, modelTypeName);
	}

	/* model filters */

	public SpectrumFilter createModelNameFilter(int relation, String name) {
		// MODEL_NAME and MODEL_TYPE_NAME are the SpectrumService model constants, so these filters
		// test the attributes the server names as such.
		return filter(SpectrumModel.MODEL_NAME, relation, name);
	}

	public SpectrumFilter createModelNetworkAddressFilter(int relation, String address) {
		return filter(SpectrumModel.NETWORK_ADDRESS, relation, address);
	}

	public SpectrumFilter createModelTypeNameFilter(int relation, String typeName) {
		return filter(SpectrumModel.MODEL_TYPE_NAME, relation, typeName);
	}

	/**
	 * Tests the model's manage attribute, which is false while the model is in maintenance.
	 */
	public SpectrumFilter createModelMaintenanceFilter(int relation, boolean manage) {
		// To find models in maintenance, pass relation 0 and manage false. setModelMaintenance
		// writes this same attribute.
		return filter(SpectrumModel.MANAGE, relation, manage);
	}

	/**
	 * Tests the model's hibernate attribute, which is true while the model hibernates.
	 */
	public SpectrumFilter createModelHibernateFilter(int relation, boolean hibernate) {
		return filter(SpectrumModel.HIBERNATE, relation, hibernate);
	}
}
