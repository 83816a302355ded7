/*
 * Tests WMS capabilities parsing against a local HTTP server whose every answer is a capabilities
 * document built from the version, format and crsTag fields at request time. A test changes those
 * fields before calling parseCapabilities. The handler records the query string it received, so
 * the test can check both the request the parser sends and how it reads the answer. The server is
 * created on a free loopback port before each test and stopped after it.
 */
package app.prironor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import app.prironor.api.WmsCapabilitiesParser.WmsCapabilities;
import app.prironor.api.WmsCapabilitiesParser.WmsLayer;

public class WmsCapabilitiesParserTest {

    HttpServer server;
    /**
     * Query string of the latest request, written on the server's thread and read by the test
     * after parseCapabilities returns.
     */
    String query;
    String version = "1.3.0";
    String format = "image/png";
    String crsTag = "CRS";

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; url reads the chosen one back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wms", exchange -> {
            query = exchange.getRequestURI().getQuery();
            byte[] body = caps().getBytes(StandardCharsets.UTF_8);
            // The fixed length must be sent before the body is written; close then ends the
            // exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/wms";
    }

    String caps() {
        // Replacing "CRS>" renames both the opening and closing tags, so crsTag "SRS" turns
        // <CRS>EPSG:3857</CRS> into <SRS>EPSG:3857</SRS>; the &amp; in the hrefs is XML for a
        // plain &.
        return ("<?xml version=\"1.0\"?><WMS_Capabilities version=\"" + version + "\" xmlns=\"http://www.opengis.net/wms\" "
                + "xmlns:xlink=\"http://www.w3.org/1999/xlink\"><Capability><Request><GetMap><Format>image/gif</Format><Format>" + format + "</Format>"
                + "<DCPType><HTTP><Get><OnlineResource xlink:href=\"http://maps.example/wms?map=topo&amp;\"/></Get></HTTP></DCPType></GetMap></Request>"
                + "<Layer><Title>All</Title><CRS>EPSG:3857</CRS>"
                + "<Layer><Name>relief</Name><Title>Relief</Title><Abstract>Shaded</Abstract><CRS>EPSG:4326</CRS>"
                + "<Style><LegendURL><OnlineResource xlink:href=\"http://maps.example/legend?l=relief&amp;f=png\"/></LegendURL></Style></Layer>"
                + "</Layer><Layer><Name>lambert</Name><Title>Lambert</Title><CRS>EPSG:2154</CRS></Layer></Capability></WMS_Capabilities>")
                .replace("CRS>", crsTag + ">");
    }

    @Test
    public void layersFormatsAndLegendsFromTheServer() throws Exception {
        WmsCapabilities caps = new WmsCapabilitiesParser().parseCapabilities(url());

        // Without a query in the URL the parser adds version, service and request in that order.
        assertEquals("version=1.3.0&service=WMS&request=GetCapabilities", query);
        assertEquals("1.3.0", caps.version);
        assertEquals("http://maps.example/wms?map=topo&", caps.getMapUrl);
        assertEquals(Arrays.asList("image/gif", "image/png"), caps.formats);
        // the unnamed group is not a layer; "relief" inherits the group's Web-Mercator CRS;
        // "lambert" has no CRS the map can draw
        assertEquals(1, caps.layers.size());
        WmsLayer relief = caps.layers.get(0);
        assertEquals("Relief", relief.title);
        assertEquals("Shaded", relief.abstractText);
        assertEquals(Arrays.asList("EPSG:3857", "EPSG:4326"), relief.crsList);
        assertEquals(Collections.singletonList("http://maps.example/legend?l=relief&f=png"), relief.legendUrls);
    }

    @Test
    public void wms111LayersInheritTheGroupsSrs() throws Exception {
        version = "1.1.1";
        crsTag = "SRS";
        WmsCapabilities caps = new WmsCapabilitiesParser().parseCapabilities(url());
        // a 1.1.1 server names them SRS; "relief" still inherits the group's Web-Mercator one
        assertEquals(1, caps.layers.size());
        assertEquals(Arrays.asList("EPSG:3857", "EPSG:4326"), caps.layers.get(0).crsList);
    }

    @Test
    public void askedParametersAreCorrectedAndUnsupportedAnswersRefused() throws Exception {
        version = "1.1.1";
        // The URL's own parameters keep their place, the wrong version and request values are
        // replaced and the missing service is appended; the 1.1.1 answer is accepted although
        // 1.3.0 was asked for.
        new WmsCapabilitiesParser().parseCapabilities(url() + "?map=x&version=1.0.0&request=GetMap");
        assertEquals("map=x&version=1.3.0&request=GetCapabilities&service=WMS", query);

        version = "1.0.0";
        try {
            new WmsCapabilitiesParser().parseCapabilities(url());
            fail();
        } catch (WmsCapabilitiesParser.UnsupportedVersionException expected) {
        }
        version = "1.3.0";
        // The answer then lists only image/gif and image/tiff, which the parser refuses.
        format = "image/tiff";
        try {
            new WmsCapabilitiesParser().parseCapabilities(url());
            fail();
        } catch (WmsCapabilitiesParser.UnsupportedFormatException expected) {
        }
    }
}
