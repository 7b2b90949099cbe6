package com.jalnovia.dm.common.monitor.conf;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Resolves every external entity to empty content so dom4j does not load DTDs.
 */
final class NullEntityResolver implements EntityResolver {

	static final String emptyDtd = "";

	/**
	 * The stream holds no bytes, so every entity resolved through it reads as empty.
	 */
	ByteArrayInputStream byteIs = new ByteArrayInputStream(emptyDtd.getBytes());

	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		return new InputSource(byteIs);
	}
}
