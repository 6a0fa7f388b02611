package com.lannonix.c2o.service.serviceoperation.spectrum;

import standin.spectrum.Filter;

/**
 * One search filter for the Spectrum server, made by SpectrumFilterFactory; the server applies it.
 */
public class SpectrumFilter {
	/**
	 * The server's filter node; combineFilters nests the nodes of two filters under one operator.
	 */
	final Filter node;

	SpectrumFilter(Filter node) {
		this.node = node;
	}
}
