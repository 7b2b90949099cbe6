/*
 * Loads monitor settings and other resources through the current thread's context class loader,
 * and reads or writes XML with dom4j. readConfiguration parses an XML file into a Configuration:
 * the root attributes give the type and the enable flag, then optional http, file and mbeans
 * children fill in the port, directory, frequency and MBean list. getDocument is the shared
 * parser; it runs with validation off and a resolver that returns empty content for external
 * entities.
 */
package com.jalnovia.dm.common.monitor.conf;

import com.jalnovia.dm.common.monitor.MonitorException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class ConfigUtil {

	public static final InputStream loadInputStreamFromClassPath(String filePath) {
		return Thread.currentThread().getContextClassLoader().getResourceAsStream(filePath);
	}

	public static final Configuration readConfiguration(String configFile) throws MonitorException {
		Configuration config = null;
		Element emRoot;
		try {
			Document doc = ConfigUtil.getDocument(loadInputStreamFromClassPath(configFile));
			emRoot = doc.getRootElement();
			String type = emRoot.attributeValue("type");
			String v = emRoot.attributeValue("enable");
			// A missing enable attribute means enabled. Otherwise Boolean.parseBoolean applies, so
			// only "true" in any case enables, and any other text, such as "yes", disables.
			boolean enable = (v != null) ? Boolean.parseBoolean(v) : true;
			config = new Configuration(type,enable);
		} catch (DocumentException e) {
			throw new MonitorException("读取配置文件时出错!", e);
		}

		Element httpNode = emRoot.element("http");
		if (httpNode != null) {
			String port = httpNode.attributeValue("port");
			// An absent or non-numeric port makes parseInt throw NumberFormatException, which is
			// not wrapped in MonitorException.
			config.setHttpPort(Integer.parseInt(port));
		}
		Element fileNode = emRoot.element("file");
		if (fileNode != null) {
			String directory = fileNode.attributeValue("directory");
			config.setFileDirectory(directory);
			String frequency = fileNode.attributeValue("frequency");
			// A missing or blank frequency leaves fileFrequency at its default of 0.
			if (frequency != null && frequency.trim().length()>0 ) {
				config.setFileFrequency(Integer.parseInt(frequency));
			}
		}

		Element mbeansNode = emRoot.element("mbeans");
		if (mbeansNode != null) {
			List<MBeanDescription> list = new ArrayList<MBeanDescription>();
			Iterator it = mbeansNode.elementIterator("mbean");
			while (it.hasNext()) {
				Element mbNode = (Element) it.next();
				MBeanDescription mb = new MBeanDescription();
				mb.setClassname(mbNode.attributeValue("classname"));
				mb.setObjectname(mbNode.attributeValue("objectname"));
				list.add(mb);
			}
			// mbeans stays null when there is no mbeans element, and becomes an empty array when
			// that element has no mbean children.
			config.setMbeans(list.toArray(new MBeanDescription[0]));
		}

		return config;
	}


	public static final Properties loadPropertiesFromClassPath(String filePath) throws IOException {
		Properties ppt = new Properties();
		InputStream input = loadInputStreamFromClassPath(filePath);
		try {
			ppt.load(input);
		} finally {
			input.close();
		}
		return ppt;
	}

	public static Document getDocument(InputStream input) throws DocumentException {
		SAXReader reader = new SAXReader();
		reader.setValidation(false);
		reader.setEntityResolver(new NullEntityResolver());
		return reader.read(input);
	}

	public static void writeDocument(Document document, OutputStream out) throws IOException {
		OutputFormat format = OutputFormat.createPrettyPrint();
		XMLWriter writer = new XMLWriter(out, format);
		writer.write(document);
		writer.close();
	}

	public final static String getClassPath() {
		// Turns the class path root URL into a file path through a URI, so escapes such as %20
		// become spaces. File(URI) accepts only file: URIs and throws IllegalArgumentException for
		// any other kind.
		return new File(URI.create(Thread.currentThread().getContextClassLoader().getResource("")
				.toString())).getPath();
	}
}
