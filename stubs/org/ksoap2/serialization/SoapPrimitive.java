/*
 * Stand-in for ksoap2-android (not served by any registry): SOAP 1.1 over HTTP with the members
 * the app calls. Parameters are written as text; a reply element with child elements reads as a
 * SoapObject, one with text as a SoapPrimitive, and an empty one as an empty SoapObject, which
 * prints as anyType{}.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String namespace;
	private final String name;
	private final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
