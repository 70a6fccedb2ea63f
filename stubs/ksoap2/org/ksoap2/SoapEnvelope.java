// Stand-in for ksoap2's SoapEnvelope (no registry here serves ksoap2): the SOAP version and the
// bodies that AndroidHttpTransport sends and fills in.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
