// Stand-in for ksoap2's AndroidHttpTransport: a SOAP 1.1 POST over HttpURLConnection (so the JVM's
// proxy settings apply). The answer's body element becomes envelope.bodyIn: an element with child
// elements a SoapObject, a text-only element a SoapPrimitive, an empty element an empty SoapObject.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes the request XML by hand from the SoapObject's name, namespace and property strings, POSTs
 * it, then walks the reply's DOM to the first element inside Body and turns it into SoapObject and
 * SoapPrimitive values.
 */
public class AndroidHttpTransport {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private final String url;

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapObject rpc = (SoapObject) envelope.bodyOut;
        // The envelope's version is never read: the SOAP 1.1 namespace is always written, where
        // ksoap2 picks the envelope namespace from the version.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body>")
                .append('<').append(rpc.getName()).append(" xmlns=\"").append(escape(rpc.getNamespace())).append("\">");
        for (int i = 0; i < rpc.getPropertyCount(); i++) {
            String name = rpc.getPropertyName(i);
            Object value = rpc.getProperty(i);
            xml.append('<').append(name).append('>').append(escape(value == null ? "" : value.toString()))
                    .append("</").append(name).append('>');
        }
        xml.append("</").append(rpc.getName()).append("></soap:Body></soap:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
            Element body = firstChild(root);
            while (body != null && !"Body".equals(body.getLocalName())) {
                body = nextSibling(body);
            }
            Element answer = body == null ? null : firstChild(body);
            if (answer == null || "Fault".equals(answer.getLocalName())) {
                throw new IOException("no answer from " + url);
            }
            envelope.bodyIn = read(answer);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Object read(Element element) {
        Element child = firstChild(element);
        String text = element.getTextContent();
        if (child == null && !text.isEmpty()) {
            return new SoapPrimitive(text);
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (; child != null; child = nextSibling(child)) {
            object.addProperty(child.getLocalName(), read(child));
        }
        return object;
    }

    private static Element firstChild(Node node) {
        Node child = node.getFirstChild();
        while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    private static Element nextSibling(Node node) {
        Node next = node.getNextSibling();
        while (next != null && next.getNodeType() != Node.ELEMENT_NODE) {
            next = next.getNextSibling();
        }
        return (Element) next;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
