/*
 * Stand-in for ksoap2-android (not served by any registry): SOAP 1.1 over HTTP with the members
 * the app calls. Parameters are written as text; a reply element with child elements reads as a
 * SoapObject, one with text as a SoapPrimitive, and an empty one as an empty SoapObject, which
 * prints as anyType{}.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;

	public Object bodyOut;

	public SoapEnvelope(int version) {
	}
}
