package com.lannonix.c2o.service.serviceoperation.spectrum;

/**
 * Hands out the filter factory and the server connection for a Spectrum version.
 */
public class SpectrumServerConnectionFactory {

	public SpectrumFilterFactory getFilterFactory(String version) {
		return new SpectrumFilterFactory();
	}

	/**
	 * Connects to the Spectrum server on host domainId, on port when it is above 0, else on the
	 * server's default port. A failed connect does not throw: the connection then answers
	 * connected() false.
	 */
	public SpectrumServerConnection getServerXface(String version, String domainId, String user, String pwd,
			Integer port) {
		// A null port becomes 0, which the connection replaces with the default port.
		return new SpectrumServerConnection(domainId, port == null ? 0 : port.intValue(), user, pwd);
	}
}
