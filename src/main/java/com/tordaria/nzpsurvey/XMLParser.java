/*
 * Parses a whole XML stream with the platform's default DOM parser in one call; any failure is
 * printed to standard error.
 */
package com.tordaria.nzpsurvey;

import org.w3c.dom.Document;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLParser {
    // Parses an XML stream into a DOM document; null when it can't be read
    public Document getDomElement(InputStream stream) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
