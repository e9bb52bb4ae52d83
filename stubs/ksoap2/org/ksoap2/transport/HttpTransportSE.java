// Stand-in for the ksoap2 SOAP client library, which no registry here serves: only what
// LocationService uses, written from its calls.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Posts a SOAP request over HTTP and reads the answer into the envelope. A failed request (an
 * HTTP error included) or an unreadable answer throws.
 */
public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		// No connect or read timeout is set here, unlike ksoap2's HttpTransportSE, which applies a
		// default timeout.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
			OutputStream out = conn.getOutputStream();
			envelope.write(out);
			out.close();
			InputStream in = conn.getInputStream();
			envelope.parse(in);
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}
