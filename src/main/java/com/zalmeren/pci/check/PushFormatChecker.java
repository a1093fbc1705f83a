/*
 * Decides whether pushed content is well-formed XML by parsing it with dom4j's SAXReader and
 * discarding the document. External entities and external DTD loading are turned off first when
 * the parser accepts those features, and any DocumentException yields false.
 */
package com.zalmeren.pci.check;

import java.io.StringReader;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 主动上报内容的格式校验：内容须为格式良好的XML
 */
public class PushFormatChecker {

	/**
	 * 校验上报内容
	 * @param xmlContext 上报内容
	 * @return 格式良好时为true，否则为false
	 */
	public boolean check(String xmlContext) {
		SAXReader reader = new SAXReader();
		try {
			// 不加载外部实体和外部DTD
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// 解析器不支持时沿用默认设置
		}
		try {
			reader.read(new StringReader(xmlContext));
			return true;
		} catch (DocumentException e) {
			return false;
		}
	}
}
