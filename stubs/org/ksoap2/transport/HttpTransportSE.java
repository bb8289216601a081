/*
 * Stand-in for ksoap2-android (not served by any registry): SOAP 1.1 over HTTP with the members
 * the app calls. Parameters are written as text; a reply element with child elements reads as a
 * SoapObject, one with text as a SoapPrimitive, and an empty one as an empty SoapObject, which
 * prints as anyType{}.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		// Only a SoapSerializationEnvelope works in this stub, since a plain SoapEnvelope fails
		// this cast with a ClassCastException. ksoap2's transport, unlike this one, accepts any
		// SoapEnvelope and serializes it through the envelope's own write method.
		SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
		String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + SoapEnvelope.ENV
				+ "\"><v:Body>" + soap.writeBody() + "</v:Body></v:Envelope>";
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = connection.getOutputStream();
		out.write(request.getBytes("UTF-8"));
		out.close();
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			reply.write(buffer, 0, n);
		}
		in.close();
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder()
					.parse(new java.io.ByteArrayInputStream(reply.toByteArray())).getDocumentElement();
			body = firstElement(root);
		} catch (Exception e) {
			throw new XmlPullParserException("HTTP " + status + ": " + e.getMessage());
		}
		Element response = body == null ? null : firstElement(body);
		if (response == null || "Fault".equals(response.getLocalName())) {
			throw new IOException("SOAP fault, HTTP " + status + ": " + (response == null ? "" : response.getTextContent()));
		}
		soap.readBody(response);
	}

	private static Element firstElement(Element parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				return (Element) child;
			}
		}
		return null;
	}
}
