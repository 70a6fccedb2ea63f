// Stand-in for the CRM's SOAP service (crm_mobileservice.asmx and crm_service.asmx), which can't be
// had here: an HTTP server on 127.0.0.1 answering each method the app calls, in the shapes .NET
// writes, from an H2 database made from stubs/service/crm.sql. start() also points the JVM's
// http.proxyHost/http.proxyPort at it, so the fixed hosts the app names reach it; it serves every
// host by path. Files to download lie in stubs/service/files.
package crmservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Each instance gets its own in-memory H2 database, named by a counter, and an HTTP server on a
 * free port. A request's SOAP body is parsed, and its call element and parameters choose an answer
 * built from that database. The answer is wrapped in a Response and Result element, or becomes a
 * fault with status 500 when anything throws.
 */
public class CrmService {
    private static int instances;
    private final HttpServer server;
    private final Connection db;

    private CrmService() throws Exception {
        db = DriverManager.getConnection("jdbc:h2:mem:crm" + (++instances)
                + ";MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
        try (Statement st = db.createStatement()) {
            st.execute(new String(Files.readAllBytes(new File("stubs/service/crm.sql").toPath()), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a fresh service with the seed data and points the JVM's HTTP proxy at it. */
    public static CrmService start() throws Exception {
        CrmService service = new CrmService();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The service's database, for reading what the app wrote. */
    public Connection db() {
        return db;
    }

    public void stop() throws SQLException {
        server.stop(0);
        db.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
            // The method is chosen by the local name of the first element inside Body, and the
            // SOAPAction header is never read, whereas ASP.NET web services route a call by that
            // header by default.
            Element call = children(children(envelope).get("Body")).values().iterator().next();
            Map<String, String> p = new HashMap<String, String>();
            for (Map.Entry<String, Element> e : children(call).entrySet()) {
                p.put(e.getKey(), e.getValue().getTextContent());
            }
            String method = call.getLocalName();
            String result = answer(method, p, exchange.getRequestURI().getHost());
            body = "<" + method + "Response xmlns=\"" + call.getNamespaceURI() + "\">"
                    + (result == null ? "" : "<" + method + "Result>" + result + "</" + method + "Result>")
                    + "</" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            // The fault carries only faultcode and faultstring, without the empty detail element
            // that ASP.NET adds to its server faults.
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The inside of <method>Result, or null for a null answer (.NET then writes no Result element).
    private String answer(String method, Map<String, String> p, String host) throws Exception {
        switch (method) {
            case "mGetiperver": {
                List<Map<String, String>> org = rows("select crm_host from crm_org where org_name = ?", p.get("OrgName"));
                if (org.isEmpty()) {
                    return null;
                }
                // an organisation served by the login directory is sent there first
                if ("cn01.crm-service.example".equals(host) && "login".equals(org.get(0).get("crm_host"))) {
                    return "login.crm-service.example";
                }
                return "127.0.0.1:" + port();
            }
            case "login": {
                List<Map<String, String>> user = rows("select u.*, o.org_name from crm_user u join crm_org o on o.id = u.org_id"
                        + " where o.org_name = ? and u.user_name = ? and u.user_pass = ?",
                        p.get("orgname"), p.get("username"), p.get("password"));
                if (user.isEmpty()) {
                    return "<success>false</success>";
                }
                Map<String, String> u = user.get(0);
                return "<success>true</success><userInfo>"
                        + element("organizationName", u.get("org_name")) + element("userLoginName", u.get("user_name"))
                        + element("userPass", u.get("user_pass")) + element("organizationId", u.get("org_id"))
                        + element("userID", u.get("id")) + element("userFullName", u.get("user_fullname"))
                        + element("jumpURL", u.get("jump_url")) + "</userInfo>";
            }
            case "queryNoSession":
                return dataSet("NewDataSet", db.prepareStatement(p.get("queryString")));
            case "mGetMobileRecord":
                return dataSet("NewDataSet", prepare("select crm_table, crm_name, crm_phone, crm_address, crm_email"
                        + " from crm_mobilerecord where org_id = ?", orgId(p)));
            case "mGetMobileSz":
                return dataSet("DocumentElement", prepare("select * from crm_mobilesz where org_id = ?", p.get("morg_id")));
            case "mGetMobiledataNoSession":
                return dataSet("DocumentElement", prepare("select * from crm_mobiledata where org_id = ? and crm_mobileid = ?",
                        p.get("morg_id"), p.get("mCurszID")));
            case "mGetMobileViewNoSession":
                return dataSet("DocumentElement", prepare("select * from crm_mobileview where org_id = ? and crm_table = ?",
                        p.get("morg_id"), p.get("MCurtable")));
            case "mGetMobileChilddataNoSession":
                return dataSet("DocumentElement", prepare("select crm_table, crm_tablename from crm_mobilechild"
                        + " where crm_mobiledataid = ?", p.get("mCurDataID")));
            case "describeAppRovalSObjectNoSession": {
                StringBuilder fields = new StringBuilder("<fields>");
                for (Map<String, String> f : rows("select label, namefield from crm_approvalfield"
                        + " where sobjecttype = ? and crm_approvalid = ? order by id", p.get("sObjectType"), p.get("AppID"))) {
                    fields.append("<field>").append(element("label", f.get("label")))
                            .append(element("nameField", f.get("namefield"))).append("</field>");
                }
                return fields.append("</fields>").toString();
            }
            case "mGetMobileOtherDataNoSession": {
                String type = p.get("mType");
                if (type.startsWith("scancodelogin|")) {
                    try (PreparedStatement st = prepare("insert into crm_scancode (org_id, user_name, code) values (?, ?, ?)",
                            orgId(p), p.get("username"), type.substring("scancodelogin|".length()))) {
                        st.executeUpdate();
                    }
                    return dataSet("NewDataSet", prepare("select code, 'true' as success from crm_scancode"
                            + " where id = (select max(id) from crm_scancode)"));
                }
                String table = "approval".equals(type) ? "crm_approval" : "dzyj".equals(type) ? "dzyj" : null;
                if (table == null) {
                    return dataSet("NewDataSet", null);
                }
                return dataSet("NewDataSet", prepare("select * from " + table + " where org_id = ? order by id", orgId(p)));
            }
            case "mCreateOrUpdateAndroidNoSession":
                return "<success>" + insert(p.get("mObjectName"), p.get("strFields"), orgId(p)) + "</success>";
            case "mDownloadFileByUrl": {
                File file = new File("stubs/service/files", p.get("strUrl"));
                if (!file.isFile()) {
                    return null;
                }
                return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
            }
            default:
                throw new IllegalArgumentException("no such method: " + method);
        }
    }

    // A new record (mID -1): the "field|value" pairs that are columns of the table, under its next id.
    private boolean insert(String table, String strFields, String orgId) throws SQLException {
        String quoted = "\"" + table.replace("\"", "\"\"") + "\"";
        List<String> columns = new ArrayList<String>();
        try (ResultSet rs = db.createStatement().executeQuery("select * from " + quoted + " where 1 = 0")) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                columns.add(rs.getMetaData().getColumnLabel(i));
            }
        }
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : strFields.split(",")) {
            String[] kv = pair.split("\\|", 2);
            if (kv.length == 2 && !kv[1].isEmpty() && columns.contains(kv[0]) && !"id".equals(kv[0])) {
                values.put(kv[0], kv[1]);
            }
        }
        if (columns.contains("org_id")) {
            values.put("org_id", orgId);
        }
        List<String> names = new ArrayList<String>(values.keySet());
        StringBuilder sql = new StringBuilder("insert into " + quoted + " (id");
        StringBuilder marks = new StringBuilder(") values ((select coalesce(max(id), 0) + 1 from " + quoted + ")");
        for (String name : names) {
            sql.append(", \"").append(name).append('"');
            marks.append(", ?");
        }
        try (PreparedStatement st = db.prepareStatement(sql.append(marks).append(')').toString())) {
            for (int i = 0; i < names.size(); i++) {
                st.setString(i + 1, values.get(names.get(i)));
            }
            return st.executeUpdate() == 1;
        }
    }

    private String orgId(Map<String, String> p) throws SQLException {
        List<Map<String, String>> org = rows("select id from crm_org where org_name = ?", p.get("orgname"));
        return org.isEmpty() ? null : org.get(0).get("id");
    }

    private PreparedStatement prepare(String sql, String... args) throws SQLException {
        PreparedStatement st = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            st.setString(i + 1, args[i]);
        }
        return st;
    }

    private List<Map<String, String>> rows(String sql, String... args) throws SQLException {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    // A data set as .NET writes it: diffgram/<setName>/ one element a row, one child a non-null column.
    private static String dataSet(String setName, PreparedStatement st) throws SQLException {
        StringBuilder rows = new StringBuilder();
        if (st != null) {
            try (PreparedStatement s = st; ResultSet rs = s.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    // Rows are written as bare Table elements, without the diffgr:id and
                    // msdata:rowOrder attributes that ASP.NET puts on each row of a diffgram.
                    rows.append("<Table>");
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String value = rs.getString(i);
                        if (value == null) {
                            continue;
                        }
                        if (md.getColumnType(i) == Types.TIMESTAMP || md.getColumnType(i) == Types.DATE) {
                            value = (value.length() == 10 ? value + " 00:00:00" : value).replace(' ', 'T') + "+08:00";
                        }
                        rows.append(element(md.getColumnLabel(i), value));
                    }
                    rows.append("</Table>");
                }
            }
        }
        String diffgram = "diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"";
        // Only the diffgram is written, with no inline xs:schema before it, which ASP.NET sends
        // ahead of the diffgram for a data set or table.
        return rows.length() == 0 ? "<" + diffgram + "/>"
                : "<" + diffgram + "><" + setName + ">" + rows + "</" + setName + "></diffgr:diffgram>";
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, Element> children(Element parent) {
        Map<String, Element> children = new java.util.LinkedHashMap<String, Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                children.put(n.getLocalName(), (Element) n);
            }
        }
        return children;
    }
}
