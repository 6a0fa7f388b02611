/*
 * Stand-in for the host platform's service group read from an XML file on the class path:
 * <serviceGroup name=".."><operation name=".." runner=".."><field name=".." type=".." default=".."
 * [items="map"]/>..</operation>..</serviceGroup>
 */
package com.lannonix.c2o.service.serviceoperation;

import com.lannonix.c2o.bean.SvcOpDescriptor;
import com.lannonix.c2o.bean.types.C2OValueTypeList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceGroupXmlImpl {
	protected Map<String, SvcOpDescriptor> operations = new HashMap<String, SvcOpDescriptor>();
	private String groupName;

	public ServiceGroupXmlImpl(String resource) throws InstantiationException {
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
			if (in == null) {
				throw new InstantiationException("Group file not found - " + resource);
			}
			Element group = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			groupName = group.getAttribute("name");
			NodeList ops = group.getElementsByTagName("operation");
			for (int i = 0; i < ops.getLength(); i++) {
				Element op = (Element) ops.item(i);
				SvcOpDescriptor desc = new SvcOpDescriptor(op.getAttribute("name"), op.getAttribute("runner"));
				NodeList fields = op.getElementsByTagName("field");
				for (int j = 0; j < fields.getLength(); j++) {
					Element f = (Element) fields.item(j);
					desc.addField(f.getAttribute("name"), C2OValueTypeList.valueOf(f.getAttribute("type")),
							f.getAttribute("default"), "map".equals(f.getAttribute("items")));
				}
				operations.put(desc.getName(), desc);
			}
		} catch (InstantiationException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new InstantiationException("Cannot read group file " + resource + " - " + ex);
		}
	}

	public String getGroupName() {
		return groupName;
	}

	public ServiceOperationDescriptor getServiceOperation(String serviceOpName) {
		return new ServiceOpXmlImpl(operations.get(serviceOpName));
	}
}
