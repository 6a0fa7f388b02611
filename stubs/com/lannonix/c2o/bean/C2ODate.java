/*
 * Stand-in for the host platform's date value.
 */
package com.lannonix.c2o.bean;

import com.lannonix.c2o.util.C2OException;
import com.lannonix.c2o.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class C2ODate extends C2OValue {
	private static final long serialVersionUID = 1L;
	private Date value;
	private String format = DateUtil.getLongDateTimeFormat();

	public C2ODate(Date value) {
		this.value = value;
	}

	public C2ODate(Date value, Date displayValue, String format) {
		this.value = value;
		this.format = format;
	}

	public Date getValue() {
		return value;
	}

	/**
	 * Reads text in the long date-time format, or a date alone ("yyyy-MM-dd").
	 */
	@Override
	public void setFrom(C2OValue other) throws C2OException {
		if (other instanceof C2ODate) {
			value = ((C2ODate) other).value;
			return;
		}
		String text = textOf(other).trim();
		for (String pattern : new String[] { DateUtil.getLongDateTimeFormat(), "yyyy-MM-dd" }) {
			SimpleDateFormat df = new SimpleDateFormat(pattern);
			df.setLenient(false);
			try {
				value = df.parse(text);
				return;
			} catch (ParseException ex) {
				// try the next form
			}
		}
		throw new C2OException("Not a date - [" + text + "]");
	}

	@Override
	public String toString() {
		return value == null ? "" : new SimpleDateFormat(format).format(value);
	}
}
