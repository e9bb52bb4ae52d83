// Stand-in for the ksoap2 SOAP client library, which no registry here serves: only what
// LocationService uses, written from its calls.
package org.ksoap2;

public class SoapEnvelope {

	/** The SOAP version LocationService asks for; the stand-in speaks only the one envelope. */
	public static final int VER10 = 100;
}
