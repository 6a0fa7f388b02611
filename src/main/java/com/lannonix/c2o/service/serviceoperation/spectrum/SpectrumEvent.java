/*
 * Wraps the raw map of attribute ID to value that an event search returns, and reads each field
 * from it on demand by its SpectrumService key. Nothing is copied or converted at construction, so
 * each getter casts the stored object to the type it returns.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import java.util.Date;
import java.util.Map;

import standin.spectrum.SpectrumService;

/**
 * One event as read from the Spectrum server.
 */
public class SpectrumEvent {
	private final Map<Integer, Object> values;

	/**
	 * What a new event carries beside its model, cause and severity: attribute IDs and values by
	 * position.
	 */
	public static class CreateEventAttributes {
		public int evModelID;
		public int evCauseID;
		public int evSeverity;
		/**
		 * attrIDs[i] is paired with attrValues[i] when the event is sent, so both arrays must
		 * share one order. The pairing walks attrIDs' length, so attrValues needs at least as many
		 * entries.
		 */
		final int[] attrIDs;
		final String[] attrValues;

		public CreateEventAttributes(int[] attrIDs, String[] attrValues) {
			this.attrIDs = attrIDs;
			this.attrValues = attrValues;
		}
	}

	SpectrumEvent(Map<Integer, Object> values) {
		this.values = values;
	}

	public String getID() {
		return (String) values.get(SpectrumService.EVENT_ID);
	}

	public int getLocalIntID() {
		return (Integer) values.get(SpectrumService.EVENT_LOCAL_ID);
	}

	public int getSeverity() {
		return (Integer) values.get(SpectrumService.EVENT_SEVERITY);
	}

	public Date getCreationDate() {
		return (Date) values.get(SpectrumService.EVENT_DATE);
	}

	public String getCreator() {
		return (String) values.get(SpectrumService.EVENT_CREATOR);
	}

	public int getEventType() {
		return (Integer) values.get(SpectrumService.EVENT_TYPE);
	}

	public int getModelHandle() {
		return (Integer) values.get(SpectrumService.EVENT_MODEL);
	}

	public String getModelName() {
		return (String) values.get(SpectrumService.EVENT_MODEL_NAME);
	}

	public String getModelTypeName() {
		return (String) values.get(SpectrumService.EVENT_MODEL_TYPE_NAME);
	}
}
