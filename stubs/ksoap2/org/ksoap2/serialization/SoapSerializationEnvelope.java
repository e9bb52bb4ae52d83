// Stand-in for the ksoap2 SOAP client library, which no registry here serves: only what
// LocationService uses, written from its calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Holds the request to send and the answer received, and turns each to and from a SOAP envelope.
 */
public class SoapSerializationEnvelope {

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private SoapObject request;
	private Object response;

	/**
	 * The version is ignored in this stub; ksoap2 keeps it and chooses the envelope's namespaces
	 * by it.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		this.request = request;
	}

	/** The first child of the answer's response element, or null when it has none. */
	public Object getResponse() {
		return response;
	}

	/** Writes the request inside a SOAP Envelope and Body. */
	public void write(OutputStream out) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element envelope = doc.createElementNS(SOAP_NS, "soap:Envelope");
			Element body = doc.createElementNS(SOAP_NS, "soap:Body");
			doc.appendChild(envelope).appendChild(body).appendChild(request.toElement(doc));
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(doc), new StreamResult(out));
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}

	/** Reads an answer's SOAP Envelope; one without a Body or that isn't XML throws. */
	public void parse(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(in);
			Element body = (Element) doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
			if (body == null) {
				throw new IOException("the answer has no SOAP Body");
			}
			// A SOAP Fault in the Body is read here like any other answer, whereas ksoap2 turns it
			// into a SoapFault that getResponse throws.
			Element result = SoapObject.firstChild(SoapObject.firstChild(body));
			response = result == null ? null : SoapObject.fromElement(result);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException(e);
		}
	}
}
